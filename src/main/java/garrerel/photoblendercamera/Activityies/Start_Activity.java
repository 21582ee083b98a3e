/*
 * Entry screen with a single button that starts MainActivity; it never finishes itself, so it
 * stays on the back stack beneath the blend screen.
 */
package garrerel.photoblendercamera.Activityies;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import garrerel.photoblendercamera.MyMultiTouch.MainActivity;
import garrerel.photoblendercamera.R;

/**
 * The launcher screen: its one button opens the blend screen.
 */
public class Start_Activity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Start_Activity.this, MainActivity.class));
            }
        });
    }
}
