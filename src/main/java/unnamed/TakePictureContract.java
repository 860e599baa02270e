/*
 * Activity result contract for image capture. The input Uri becomes the EXTRA_OUTPUT of an
 * ACTION_IMAGE_CAPTURE intent, and the result is true only when the result code is -1.
 * getSynchronousResult checks its arguments and returns null.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.activity.ComponentActivity;

public final class TakePictureContract extends ActivityResultContract<Uri, Boolean> {
    @Override
    public final Intent createIntent(ComponentActivity activity, Object o) {
        Uri uri = (Uri) o;
        Checks.checkParameter(activity, "context");
        Checks.checkParameter(uri, "input");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Checks that the intent built on the line above is not null, using the given text as its
        // description.
        Checks.checkExpression(intent, "Intent(MediaStore.ACTION…tore.EXTRA_OUTPUT, input)");
        return intent;
    }

    @Override
    public final ActivityResultContract.SynchronousResult getSynchronousResult(ComponentActivity activity, Object o) {
        Uri uri = (Uri) o;
        Checks.checkParameter(activity, "context");
        Checks.checkParameter(uri, "input");
        return null;
    }

    @Override
    public final Object parseResult(Intent intent, int resultCode) {
        // -1 is Activity.RESULT_OK; the returned Intent is ignored.
        return resultCode == -1;
    }
}
