#!/usr/bin/env bash
# Android resource step of the Maven build (see README): unpacks the AARs that Maven copied to
# target/aars/{main,test}, puts their classes on the class path, makes their aapt2-era res readable
# by Debian's aapt (v1), runs aapt over the app's res, and writes the R classes and Robolectric's config.
set -euo pipefail
base=$1; target=$2; pkg=$3
fw=/usr/share/android-framework-res/framework-res.apk
gen=$target/generated-sources/aapt
mkdir -p "$target/classes" "$target/test-classes" "$gen"

unpack() { # $1 = scope dir, $2 = classes dir
  local aar dir
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    if [ ! -e "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
      rm -rf "$dir"; mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir"
      [ ! -f "$dir/classes.jar" ] || unzip -q -o "$dir/classes.jar" -d "$2" -x 'META-INF/*' 2>/dev/null || true
      for jar in "$dir"/libs/*.jar; do [ ! -f "$jar" ] || unzip -q -o "$jar" -d "$2" -x 'META-INF/*' 2>/dev/null || true; done
      [ ! -d "$dir/res" ] || fix_res "$dir/res"
      touch "$dir/.unpacked"
    fi
  done
}

fix_res() { # rewrites the aapt2-only parts of an AAR's res in place
  local res=$1
  # macros: collect <macro name="m">v</macro>, expand @macro/m, drop the definitions
  local macros; macros=$(mktemp)
  find "$res" -name '*.xml' -path '*/values*' -print0 | xargs -0 -r perl -0ne \
    'while (/<macro name="([^"]+)">([^<]*)<\/macro>/g) { print "$1\t$2\n" }' > "$macros"
  find "$res" -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
    BEGIN { local $/ = "\n"; open(my $f, "<", "'"$macros"'"); while (<$f>) { chomp; my ($k, $v) = split /\t/, $_, 2; $m{$k} = $v } }
    s/\@macro\/([A-Za-z0-9_.]+)/exists $m{$1} ? $m{$1} : "\@macro\/$1"/ge;
    s/[ \t]*<macro name="[^"]+">[^<]*<\/macro>\n?//g;
    s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
    s/<id name="([^"]+)"\s*>\s*<\/id>/<item type="id" name="$1"\/>/g;
    s/<dimen name="([^"]+)">([^<]*%)<\/dimen>/<item name="$1" type="dimen">$2<\/item>/g;
    s/(<attr)\s+format="[^"]*"\s+(name="android:[^"]+")/$1 $2/g;
    s/(<attr\s+name="android:[^"]+")\s+format="[^"]*"/$1/g;
    s/<attr name="android:lStar"\s*\/>/<attr name="android_lStar" format="float"\/>/g;
    s/\bandroid:lStar=/app:lStar=/g;
  '
  rm -f "$macros"
  # forward references to ids in layouts: @id/x -> @+id/x
  find "$res" -name '*.xml' -path '*/layout*' -print0 | xargs -0 -r perl -pi -e 's/"\@id\//"\@+id\//g'
}

unpack "$target/aars/main" "$target/classes"
unpack "$target/aars/test" "$target/test-classes"

# aapt: the app's res first, then every AAR's res as an overlay; the AARs' assets merged in one dir
args=(-S "$base/src/main/res")
rm -rf "$target/assets"; mkdir -p "$target/assets"
for dir in "$target"/aars/main/*/; do
  if [ -d "$dir/assets" ]; then cp -r "$dir/assets/." "$target/assets/"; fi
done
if [ -n "$(ls -A "$target/assets")" ]; then args+=(-A "$target/assets"); fi
for dir in "$target"/aars/main/*/ "$target"/aars/test/*/; do
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then args+=(-S "${dir%/}/res"); fi
done
aapt package -f -m --auto-add-overlay --max-res-version 29 \
  -M "$base/src/main/AndroidManifest.xml" "${args[@]}" \
  -I "$fw" -J "$gen" --output-text-symbols "$target" -F "$target/resources.ap_"

# R classes for the library packages: each AAR's own symbols, with the app's ids
for dir in "$target"/aars/main/*/ "$target"/aars/test/*/; do
  [ -f "$dir/R.txt" ] && [ -s "$dir/R.txt" ] || continue
  lib=$(perl -0777 -ne 'print $1 if /<manifest[^>]*package="([^"]+)"/s' "$dir/AndroidManifest.xml")
  [ -n "$lib" ] && [ "$lib" != "$pkg" ] && printf '%s\t%s\n' "$lib" "${dir%/}/R.txt"
done | perl -e '
  my ($appR, $gen) = @ARGV; my %v;
  open(my $a, "<", $appR) or die; while (<$a>) { chomp; my ($t, $ty, $n, $val) = split / /, $_, 4; $v{"$ty $n"} = [$t, $val]; } close $a;
  my %libs; while (<STDIN>) { chomp; my ($p, $f) = split /\t/; push @{$libs{$p}}, $f; }
  for my $p (sort keys %libs) {
    my %seen; my %by;
    for my $f (@{$libs{$p}}) { open(my $h, "<", $f) or die; while (<$h>) { chomp; my ($t, $ty, $n, $val) = split / /, $_, 4; next if $seen{"$ty $n"}++; push @{$by{$ty}}, [$t, $n, $val]; } }
    (my $d = "$gen/$p") =~ s/\./\//g; system("mkdir", "-p", $d);
    open(my $o, ">", "$d/R.java") or die; print $o "package $p;\n\npublic final class R {\n";
    for my $ty (sort keys %by) {
      print $o "  public static final class $ty {\n";
      for my $e (@{$by{$ty}}) { my ($t, $n, $val) = @$e; my $cur = $v{"$ty $n"};
        my $out = $cur ? $cur->[1] : ($t eq "int[]" ? "{}" : "0");
        if ($t eq "int[]" && !$cur) { $out = "{}" }
        print $o "    public static final $t $n = $out;\n"; }
      print $o "  }\n";
    }
    print $o "}\n"; close $o;
  }
' "$target/R.txt" "$gen"

cfg=$target/test-classes/com/android/tools
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<CFG
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$pkg
CFG
