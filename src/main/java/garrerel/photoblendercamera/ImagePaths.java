/*
 * Collects the file locations that MainActivity uses for its working pictures. The two names are
 * bare file names, while tempImagePath is already a full path, built once when the class loads.
 */
package garrerel.photoblendercamera;

import android.os.Environment;

/**
 * The fixed file names that MainActivity writes under external storage and clears before each
 * new pick.
 */
public class ImagePaths {
    /** The picked or captured photo, scaled to the screen width by ImageResizer. */
    public static final String resizedImageName = "resized_image.jpg";
    /** Where the camera writes its capture. */
    public static final String cameraImageName = "camera_image.jpg";
    public static final String tempImagePath = Environment.getExternalStorageDirectory() + "/temp_image.jpg";
}
