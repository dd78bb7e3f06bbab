/*
 * Forwards to the main activity with a fullDetails flag, set both as an intent extra and in the
 * start options bundle, then closes itself without setting a layout; failures are only logged.
 */
package ro.bravatra.radio.unique.activities.player;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import base.radio.app.core.navigation.Navigation;
import kit.radio.core.common.helpers.Logger;

public class FullDetailsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            Intent intent = new Intent(this, Navigation.getMainActivityClass(this));
            // CLEAR_TOP with SINGLE_TOP lets a main activity already in the task receive this
            // intent through onNewIntent rather than being recreated.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("fullDetails", true);

            Bundle bundle = new Bundle();
            bundle.putBoolean("fullDetails", true);

            startActivity(intent, bundle);
            Navigation.closeActivity(this);
        } catch (Throwable throwable) {
            Logger.error("FullDetailsActivity", "onCreate", throwable);
        }
    }
}
