/*
 * Click listener that starts one fixed Intent from one fixed Context; when no activity can handle
 * it, the ActivityNotFoundException is caught and the click has no effect.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;

public final class StartActivityOnClick implements android.view.View.OnClickListener {

    public final Context context;
    public final Intent intent;

    public StartActivityOnClick(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public final void onClick(View v) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }
}
