package hb;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bravara.R;
import com.bravara.data.product.new_product.NewProduct;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The new-product form's photo picker. The buttons in the photos wrapper take a photo with the
 * camera (asking for the camera permission first) or choose one from the gallery. Each photo is
 * kept as a file in the app's cache, its path added to the product's photos and its thumbnail
 * shown in the wrapper. The activity forwards its results, permission answers and saved state.
 */
public class ScannerHelper implements View.OnClickListener {

    /**
     * These must differ from every other request code the activity handles; Navigator uses 1009
     * and 1010.
     */
    public static final int REQUEST_TAKE_PHOTO = 1011;
    public static final int REQUEST_CHOOSE_PHOTO = 1012;
    public static final int REQUEST_CAMERA_PERMISSION = 1013;
    /** The FileProvider (manifest) that hands the camera app the file to write. */
    public static final String PHOTOS_AUTHORITY = "com.bravara.photos";
    private static final String KEY_PENDING_PHOTO = "KEY_PENDING_PHOTO";
    private static final String TAG = "ScannerHelper";

    private final Activity activity;
    private final NewProduct product;
    private final ViewGroup photosWrapper;
    /** The file the camera app is writing, while it is open. */
    private File pendingPhoto;

    public ScannerHelper(Activity activity, NewProduct product, ViewGroup photosWrapper) {
        this.activity = activity;
        this.product = product;
        this.photosWrapper = photosWrapper;
        // Both buttons must be inside photosWrapper, since only it is searched.
        photosWrapper.findViewById(R.id.btn_new_product_take_photo).setOnClickListener(this);
        photosWrapper.findViewById(R.id.btn_new_product_choose_photo).setOnClickListener(this);
        // Photos the product already has are shown again, such as when the form is built anew.
        for (String path : product.getPhotos()) {
            addThumbnail(path);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the two buttons are registered, so any other click is the camera button.
        if (view.getId() == R.id.btn_new_product_choose_photo) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            activity.startActivityForResult(pick, REQUEST_CHOOSE_PHOTO);
        } else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
        } else {
            // The answer reaches the activity, which forwards it to onRequestPermissionsResult; a
            // denial does nothing.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA_PERMISSION);
        }
    }

    private void takePhoto() {
        pendingPhoto = newPhotoFile();
        // The authority and the cache "photos" folder must match the FileProvider declared in the
        // manifest, or getUriForFile throws.
        Uri output = FileProvider.getUriForFile(activity, PHOTOS_AUTHORITY, pendingPhoto);
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, output)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(capture, REQUEST_TAKE_PHOTO);
    }

    /**
     * Adds the photo the camera took or the gallery gave; other results are not this helper's.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handled only while a capture started here is pending.
        if (requestCode == REQUEST_TAKE_PHOTO && pendingPhoto != null) {
            if (resultCode == Activity.RESULT_OK) {
                addPhoto(pendingPhoto);
            } else {
                // Cancelled or failed: the file the camera may have left is deleted.
                pendingPhoto.delete();
            }
            pendingPhoto = null;
        } else if (requestCode == REQUEST_CHOOSE_PHOTO && resultCode == Activity.RESULT_OK
                && data != null && data.getData() != null) {
            File photo = newPhotoFile();
            // The chosen content is copied into the cache, so later reads don't depend on the
            // URI's temporary read grant.
            try (InputStream in = activity.getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(photo)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                Logger.error(TAG, e);
                // On failure the photo is not added.
                return;
            }
            addPhoto(photo);
        }
    }

    /**
     * Opens the camera once its permission is granted.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults is empty when the request was interrupted; only the camera was asked for,
        // so index 0 is its answer.
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
        }
    }

    /**
     * Keeps the path of the photo the camera is writing.
     */
    public void onSaveInstanceState(Bundle outState) {
        if (pendingPhoto != null) {
            outState.putString(KEY_PENDING_PHOTO, pendingPhoto.getPath());
        }
    }

    private File newPhotoFile() {
        File folder = new File(activity.getCacheDir(), "photos");
        // Returns false when the folder exists, which is fine here.
        folder.mkdirs();
        // Milliseconds plus the current photo count keep names apart: the third photo is
        // "photo_<millis>_2.jpg".
        return new File(folder, "photo_" + System.currentTimeMillis() + "_" + product.getPhotos().size() + ".jpg");
    }

    private void addPhoto(File photo) {
        // The product's photo list is changed in place; its paths point into the cache.
        product.getPhotos().add(photo.getPath());
        addThumbnail(photo.getPath());
    }

    private void addThumbnail(String path) {
        // getDimension gives pixels scaled for the screen density; the cast drops the fraction.
        int size = (int) activity.getResources().getDimension(R.dimen.photo_size);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at 1/8 width and height, 1/64 the pixels: 4000×3000 becomes 500×375, enough for
        // a thumbnail.
        options.inSampleSize = 8;
        ImageView thumbnail = new ImageView(activity);
        thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A file that can't be decoded leaves the thumbnail empty.
        thumbnail.setImageBitmap(BitmapFactory.decodeFile(path, options));
        photosWrapper.addView(thumbnail);
    }
}
