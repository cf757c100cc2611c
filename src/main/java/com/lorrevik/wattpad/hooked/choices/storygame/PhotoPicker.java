/*
 * Runs the pick-then-crop photo flow for the Unity activity through request codes 3 and 4.
 * startPhotoPick either asks for storage read permission under code 3 or opens the gallery
 * directly. handleActivityResult takes the picked image, resolves it or copies it into the app's
 * ClipPhoto folder, and launches a 3:4 crop into photo<photoIndex>.jpg. On the crop result it
 * scales that file to at most 700 pixels per side, rewrites it as JPEG at quality 80 and reports
 * the outcome via notifyPhotoUpload. State is held in static fields, so a second pick started
 * before the first finishes overwrites it.
 */
package com.lorrevik.wattpad.hooked.choices.storygame;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class PhotoPicker {
    /**
     * Forms the output name photo<photoIndex>.jpg; both the crop request and the crop result read
     * it, so it must not change between them.
     */
    public static String photoIndex = "0";
    public static String photoType = "head";
    /**
     * URI of the last image returned by the gallery, kept after the pick.
     */
    public static Uri imageUri;

    // 开始选择照片（如果有必要的话，先申请权限，然后再进入选择界面）
    public static void startPhotoPick(String photoTypeStr) {
        photoType = photoTypeStr;
        // Code 3 is matched in handlePermissionResult, which opens the gallery once the permission
        // is granted.
        if (ContextCompat.checkSelfPermission(UnityPlayerActivity.instance,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(UnityPlayerActivity.instance, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
        else {
            openGallery();
        }
    }

    // 打开图库视图
    public static void openGallery() {
        Intent choosePathIntent = new Intent(Intent.ACTION_PICK, null);
        // Restricts the picker to JPEG entries of external image storage.
        choosePathIntent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpeg");
        // The gallery result comes back under code 3, which handleActivityResult treats as a
        // picked image.
        ActivityCompat.startActivityForResult(UnityPlayerActivity.instance, choosePathIntent, 3, null);
    }

    // 拍照（还没做）
    public static void takePhoto() {
    }

    // 系统照片选择界面返回（生成裁切指令）
    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        UnityPlayerActivity.logInfo(requestCode + "");
        UnityPlayerActivity.logInfo((resultCode == Activity.RESULT_OK) + "");
        // A cancelled pick or crop returns here, so Unity gets no notifyPhotoUpload call for a
        // cancelled crop.
        if (resultCode != Activity.RESULT_OK) return;

        // The path ends in a slash so file names below are appended directly, for example
        // .../ClipPhoto/photo0.jpg.
        String path = UnityPlayerActivity.instance.getExternalFilesDir("") + "/ClipPhoto/";
        switch (requestCode){
            case 3: //选择照片
                UnityPlayerActivity.logInfo("图片已选中");
                // 获得图片的uri
                imageUri = data.getData();
                if(imageUri != null)
                {
                    String srcPath = getPathFromUri(UnityPlayerActivity.instance, imageUri);
                    UnityPlayerActivity.logInfo(srcPath);
                    File file = new File(path);
                    // Created before either the copy or the crop output needs it.
                    if(!file.exists())
                    {
                        UnityPlayerActivity.logInfo("创建目录:"+path);
                        file.mkdirs();
                        UnityPlayerActivity.logInfo("目录创建成功");
                    }
                    // A provider without a data column gives no path: its image is copied into the
                    // folder and cropped from there.
                    if (srcPath == null) {
                        // The name is fixed, so each copied pick overwrites the previous one.
                        srcPath = path + "picked.jpg";
                        // The copy is emptied first, so a failed read crops no earlier image.
                        try (FileOutputStream out = new FileOutputStream(srcPath);
                             InputStream in = UnityPlayerActivity.instance.getContentResolver().openInputStream(imageUri)) {
                            // Copies in 8192-byte chunks until read returns -1.
                            byte[] buffer = new byte[8192];
                            int count;
                            while ((count = in.read(buffer)) != -1) out.write(buffer, 0, count);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // The crop always targets photo<photoIndex>.jpg; with photoIndex "0" that is
                    // photo0.jpg, the same name the code 4 branch reads back.
                    cropImage(srcPath, path + "photo" + photoIndex + ".jpg");
                }
                break;
            case 4: {//照片裁剪的返回
                // Same name the crop was told to write; the result is read from disk, not from the
                // returned intent's data.
                String srcPath = path + "photo" + photoIndex + ".jpg";
                boolean result = false;
                try {
                    // decodeFile returns null for an unreadable file; scaleBitmap then throws, the
                    // catch below takes it, and Unity is told false.
                    Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
                    // Caps the longer side at 700 pixels, after which the file is overwritten in
                    // place at JPEG quality 80.
                    bitmap = scaleBitmap(bitmap, 700, false);
                    saveBitmap(bitmap, 80, srcPath);
                    result = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs on success and on failure alike, with result false when decoding, scaling
                // or saving threw.
                UnityPlayerActivity.instance.notifyPhotoUpload(result);
            } break;
            default:
                UnityPlayerActivity.logInfo("没有状态码");
        }
    }

    // 通过uri获取文件真实路径
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null)
            return null;

        String scheme = uri.getScheme();
        String data = null;
        // A URI with no scheme is treated like a file URI, and its path is returned as is.
        if (scheme == null)
        {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme))
        {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme))
        {
            // Only the DATA column is asked for; when the index comes back -1 or there is no row,
            // data stays null.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if ( null != cursor ) {
                if ( cursor.moveToFirst() ) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if ( index > -1 )
                        data = cursor.getString(index);
                }
                // The cursor is closed whether or not a row was found.
                cursor.close();
            }
        }
        // Any other scheme returns null, as does a content URI with no usable DATA value.
        return data;
    }

    // 请求权限的结果（如果没拿到权限，弹出信息进行提示）
    public static void handlePermissionResult(int requestCode, int[] grantResults) {
        if(requestCode ==  2) {
            // Every result must be granted; an empty array counts as granted and goes to
            // takePhoto.
            boolean isGranted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    isGranted = false;
                    break;
                }
            }
            if (isGranted) {
                takePhoto();
            } else {
                Toast.makeText(UnityPlayerActivity.instance, "Please open camera permission", Toast.LENGTH_SHORT).show();
                // A package: URI selects this app's details page in system settings, where the
                // user can grant the permission by hand.
                Uri packageURI = Uri.parse("package:" + UnityPlayerActivity.instance.getApplicationContext().getPackageName());
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,packageURI);
                UnityPlayerActivity.instance.startActivity(intent);
            }
        }else if(requestCode == 3 && grantResults.length > 0){
            // Only the first result is read, because code 3 requests a single permission. An
            // interrupted request arrives with an empty array and is skipped.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openGallery();
            }
            else{
                // Same message-and-settings redirect as the code 2 branch, this time for storage
                // read.
                Toast.makeText(UnityPlayerActivity.instance, "Please open storage read permission", Toast.LENGTH_SHORT).show();
                Uri packageURI = Uri.parse("package:" + UnityPlayerActivity.instance.getApplicationContext().getPackageName());
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,packageURI);
                UnityPlayerActivity.instance.startActivity(intent);
            }
        }
    }

    // 进行图片缩放（如果图片大于目标大小，进行缩小）
    public static Bitmap scaleBitmap(Bitmap origin, int targetSize, boolean recycled) {
        // Uses the larger of the two ratios to targetSize so both sides end at or below it. For
        // example, 1400x1050 with 700 gives max(2.0, 1.5) = 2.0 and a 700x525 result.
        float scale = Math.max(origin.getWidth() / (float)targetSize, origin.getHeight() / (float)targetSize);
        // At or below the target size the original bitmap is returned untouched.
        if (scale > 1) {
            int newWidth = (int)(origin.getWidth() / scale);
            int newHeight = (int)(origin.getHeight() / scale);
            Bitmap newBM = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBM);
            Paint paint = new Paint();
            // Filtering smooths the downscaled pixels.
            paint.setFilterBitmap(true);
            canvas.drawBitmap(origin, new Rect(0, 0, origin.getWidth(), origin.getHeight()), new Rect(0, 0, newWidth, newHeight), paint);
            // Callers must use only the returned bitmap, since origin is recycled whenever a
            // downscale happens.
            origin.recycle();
            return newBM;
        } else {
            return origin;
        }
    }

    // 进行裁切，srcPath是要裁切的文件地址（绝对路径），dstPath是裁切后文件的路径
    public static void cropImage(String srcPath, String dstPath) {
        UnityPlayerActivity.logInfo("裁剪照片输出目录=" + dstPath);
        File srcFile = new File(srcPath);
        if (srcFile.exists()) UnityPlayerActivity.logInfo("原文件存在=" + srcPath);
        File dstFile = new File(dstPath);
        try {
            // Recreates an empty output file so the crop writes into a fresh one; a failed create
            // is only logged and the crop still starts.
            if (dstFile.exists()) dstFile.delete();
            dstFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        Uri srcUri, dstUri;
        // From Android N, file URIs cannot be handed to other apps, so content URIs come from the
        // FileProvider with authority <package>.provider, which the manifest must declare.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            srcUri = FileProvider.getUriForFile(UnityPlayerActivity.instance, UnityPlayerActivity.instance.getApplicationContext().getPackageName() + ".provider", srcFile);
            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            dstUri = FileProvider.getUriForFile(UnityPlayerActivity.instance, UnityPlayerActivity.instance.getApplicationContext().getPackageName() + ".provider", dstFile);
        } else {
            srcUri = Uri.fromFile(srcFile);
            dstUri = Uri.fromFile(dstFile);
        }
        cropIntent.setDataAndType(srcUri, "image/*");

        UnityPlayerActivity.logInfo("原地址:" + srcUri.toString());

        // Extras read by apps handling this crop action; aspect 3 by 4 asks for a portrait crop
        // that can be scaled.
        cropIntent.putExtra("crop", true);
        cropIntent.putExtra("aspectX", 3);// 横向长度
        cropIntent.putExtra("aspectY", 4);// 纵向长度
        cropIntent.putExtra("scale", true);

        UnityPlayerActivity.logInfo("目的地址:" + dstUri.toString());

        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, dstUri);
        cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // The crop is written to dstUri instead of being returned in the intent, which is why the
        // code 4 branch reads the file back.
        cropIntent.putExtra("return-data", false);

        cropIntent.putExtra("noFaceDetection", true);
        // The intent's flags cover only its data URI, and dstUri travels as an extra, so each app
        // that can handle the intent gets read and write on both URIs directly.
        grantUriPermissions(UnityPlayerActivity.instance, cropIntent, srcUri);
        grantUriPermissions(UnityPlayerActivity.instance, cropIntent, dstUri);
        // Request code 4 brings the result back to the crop branch of handleActivityResult.
        ActivityCompat.startActivityForResult(UnityPlayerActivity.instance, cropIntent, 4, null);
    }

    /**
     * The whole JPEG is compressed into memory, then written over toPath. A failed write is thrown
     * to the caller.
     */
    public static void saveBitmap(Bitmap bm, int picQuality, String toPath) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        File file = new File(toPath);
        bm.compress(Bitmap.CompressFormat.JPEG, picQuality, baos);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(baos.toByteArray());
            fos.flush();
        }
    }

    /**
     * Grants read and write on uri to every package with a default-matching activity, so the grant
     * holds whichever of them ends up handling the intent.
     */
    public static void grantUriPermissions(Context mContext, Intent intent, Uri uri){
        List<ResolveInfo> resInfoList = mContext.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            mContext.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }
}
