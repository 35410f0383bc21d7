/*
 * Orders AppEntry objects by their label using plain case-sensitive String comparison.
 */
package applist;

import java.util.Comparator;

public final class ByNameComparator implements Comparator
{
    @Override
    public int compare(Object o1, Object o2)
    {
        AppEntry pkg1 = (AppEntry) o1;
        AppEntry pkg2 = (AppEntry) o2;
        return pkg1.label.compareTo(pkg2.label);
    }

}
