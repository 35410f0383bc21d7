/*
 * Transparent overlay that inflates overlay_intruder_photo into itself and keeps the three text
 * views a presenter fills. Its close, share and delete buttons get listeners that run whichever
 * action field is set when the click happens. The action fields start null, so the buttons do
 * nothing until they are assigned.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.galsatro.applock.R;

public final class IntruderPhotoOverlay extends ConstraintLayout
{
    public DeleteAction onDeleteAction;
    public ShareAction onShareAction;
    public CloseAction onCloseAction;
    public TextView appInfoView;
    public TextView attemptsView;
    public TextView timeView;

    public IntruderPhotoOverlay(Context context) {
        super(context);
        // This must come first: the findViewById calls below look up children that it adds.
        inflate(context, R.layout.overlay_intruder_photo, this);
        setBackgroundColor(Color.TRANSPARENT);
        findViewById(R.id.close_btn).setOnClickListener(new CloseClickListener(this));
        findViewById(R.id.share_btn).setOnClickListener(new ShareClickListener(this));
        findViewById(R.id.delete_btn).setOnClickListener(new DeleteClickListener(this));
        appInfoView = findViewById(R.id.app_info);
        timeView = findViewById(R.id.time);
        attemptsView = findViewById(R.id.attempts);
        // Before Lollipop no insets listener is set, so the top padding stays unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setOnApplyWindowInsetsListener(new InsetsPaddingListener(this));
        }
    }
}
