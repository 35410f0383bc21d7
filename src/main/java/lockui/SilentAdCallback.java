package lockui;

import androidx.annotation.NonNull;

public final class SilentAdCallback extends m4.c_2 {
    @Override
    public final void G() {
    }

    @Override
    public final void b(@NonNull m4.k_2 loadAdError) {
    }
}
