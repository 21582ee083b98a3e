/*
 * Displays the bitmap that the editor last saved, and the share button offers the saved file to
 * other apps through a chooser. Both values come from Activity_Editingimage's static fields, which
 * must be set before this screen opens.
 */
package garrerel.photoblendercamera.Activityies;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

import garrerel.photoblendercamera.R;

/**
 * Shows the picture that the editor saved last and shares its file.
 */
public class ShareActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        ((ImageView) findViewById(R.id.share_image)).setImageBitmap(Activity_Editingimage.savedBitmap);
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FileProvider turns the file into a content Uri under this authority, which has
                // to match the provider the app declares. The read-grant flag below lets the
                // receiving app open that Uri.
                Uri uri = FileProvider.getUriForFile(ShareActivity.this, "garrerel.photoblendercamera.provider",
                        new File(Activity_Editingimage.savedImagePath));
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("image/jpeg");
                send.putExtra(Intent.EXTRA_STREAM, uri);
                send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(send, getString(R.string.share)));
            }
        });
    }
}
