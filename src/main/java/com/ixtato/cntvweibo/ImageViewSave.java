/*
 * Downloads a picture named by an intent extra, shows it at a zoomable scale, and can write the
 * full-size bitmap to external storage as a JPEG. onCreate rewrites the URL and starts
 * GetImageTask. The task's onPostExecute stores the decoded bitmap in bmp and originalBmp, shows a
 * half-scale copy, and only then wires up the zoom listeners. The initial display and both zoom
 * listeners share scaleWidth and scaleHeight, and each rescales from the unscaled bmp, so scaling
 * never builds on an already scaled bitmap. The save button writes originalBmp, not the scaled
 * copy on screen.
 */
package com.ixtato.cntvweibo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ZoomControls;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageViewSave extends BaseActivity {

    Bitmap bmp;
    String picUrl;
    ImageView mPic;
    Button save;
    Button back;
    Bitmap originalBmp;
    private AsyncTask<Object, Void, Bitmap> mGetImageTask;
    private ZoomControls zcZooms;
    /**
     * Current display factor shared by the task and both zoom listeners; after a download it only
     * takes the values 0.5, 1 and 2.
     */
    private float scaleWidth = 1;
    private float scaleHeight = 1;
    public static final String FILE_PATH = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.imageviewer);

        Intent i = getIntent();

        Bundle b = i.getExtras();
        // Further down, the thumbnail segment of this URL is swapped for original, so the
        // full-size picture is fetched.
        picUrl = b.getString("imagepicurl");
        // 这里不存在small middle原图和bmiddle
        picUrl = picUrl.replace("thumbnail", "original");
        System.out.println(picUrl);
        back = (Button) findViewById(R.id.btIvBack);
        save = (Button) findViewById(R.id.btIvSave);
        back.setOnClickListener(this);
        save.setOnClickListener(this);

        mPic = (ImageView) findViewById(R.id.ivImage);

        // The task reads picUrl from the field rather than from its parameters, so picUrl must be
        // set before this call.
        loadImage(mPic, null);

        // zcZooms is assigned after the task starts, but onPostExecute runs on the main thread
        // only after onCreate returns, so it finds zcZooms set.
        zcZooms = (ZoomControls) findViewById(R.id.zcZooms);
    }

    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.btIvBack:
            finish();
            break;
        case R.id.btIvSave:
            // originalBmp stays null until a download succeeds, so pressing save before then does
            // nothing.
            if (originalBmp != null) {
                storeSd(originalBmp);
            }
            break;
        default:
            break;
        }
    }

    private void loadImage(ImageView imgView, Bitmap bmp) {
        GetImageTask bitmapAsyncTask = new GetImageTask();
        // doInBackground reads only params[0]; the other two values are not used.
        bitmapAsyncTask.execute(imgView, null, bmp);
    }

    class GetImageTask extends AsyncTask<Object, Void, Bitmap> {

        ImageView imageView;

        @Override
        protected Bitmap doInBackground(Object... params) {
            // Runs off the main thread; a bad URL or any read error is logged and gives null,
            // which onPostExecute turns into the failure toast.
            imageView = (ImageView) params[0];
            try {
                URL url = new URL(picUrl);
                InputStream in = url.openStream();
                Bitmap bmp = BitmapFactory.decodeStream(in);
                in.close();
                return bmp;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                Matrix matrix = new Matrix();

                // Starting from 1, the first display is at half size; for example, an 800x600
                // picture appears as 400x300.
                scaleWidth *= 0.5;
                scaleHeight *= 0.5;

                matrix.postScale(scaleWidth, scaleHeight);
                // 创建一个新的bmp
                Bitmap resizeBmp = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix,
                        true);

                imageView.setImageBitmap(resizeBmp);
                // bmp and originalBmp both hold the unscaled download; every zoom step rescales
                // from bmp.
                bmp = result;
                originalBmp = result;

                // The listeners are attached only here, after a successful decode, so bmp is
                // already set whenever they run.
                zcZooms.setOnZoomInClickListener(new ZoomInClickListener());
                zcZooms.setOnZoomOutClickListener(new ZoomOutClickListener());
            }
            else{
                Toast.makeText(ImageViewSave.this, R.string.downloadpic_failed,5000).show();
            }

        }
    }

    class ZoomInClickListener implements View.OnClickListener {

        public void onClick(View v) {
            // Doubling stops once the factor reaches 2: 0.5 goes to 1, 1 goes to 2, and at 2 a
            // click only prints the factors.
            if (scaleWidth < 2) {
                // 放大
                int bmpWidth = bmp.getWidth();
                int bmpHeight = bmp.getHeight();

                scaleWidth *= 2;
                scaleHeight *= 2;
                // 设置缩放的比例
                Matrix matrix = new Matrix();
                matrix.postScale(scaleWidth, scaleHeight);
                // 创建一个新的bmp
                Bitmap resizeBmp = Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight, matrix, true);
                mPic.setImageBitmap(resizeBmp);

            }

            System.out.println(scaleWidth + "scaleWidth");
            System.out.println(scaleHeight + "scaleHeight");
        }
    }

    class ZoomOutClickListener implements View.OnClickListener {

        public void onClick(View v) {
            // Halving stops at 0.5: 2 goes to 1, 1 goes to 0.5, and at 0.5 nothing changes, so the
            // picture never gets smaller than its first displayed size.
            if (scaleWidth > 0.5) {
                // 缩小
                int bmpWidth = bmp.getWidth();
                int bmpHeight = bmp.getHeight();
                scaleWidth *= 0.5;
                scaleHeight *= 0.5;
                // 设置缩放的比例
                Matrix matrix = new Matrix();
                matrix.postScale(scaleWidth, scaleHeight);
                // 创建一个新的bmp
                Bitmap resizeBmp = Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight, matrix, true);
                mPic.setImageBitmap(resizeBmp);

                System.out.println(bmpWidth + "bmpwidth");
                System.out.println(bmpHeight + "bmpHeight");
                System.out.println(scaleWidth + "scaleWidth");
                System.out.println(scaleHeight + "scaleHeight");
            }

        }
    }

    // 保存到SD卡
    public void storeSd(Bitmap bitmap) {
        // 先判断sd卡是否存在
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            File sdPath = Environment.getExternalStorageDirectory();
            // The folder path is the external storage root, then FILE_PATH, then /cntv/weibo/; any
            // missing folders are created before the file is placed.
            String imageFolderPath = sdPath.getPath() + FILE_PATH + "/cntv/weibo/";
            File imageFolder = new File(imageFolderPath);
            if (!imageFolder.exists()) {// 如果目录不存在，则创建一个目录
                imageFolder.mkdirs();
            }
            // 分别设置图片名称和路径
            File file = new File(imageFolder, picUrl.replace("http://img.weibo.example/original/", "") + ".jpg");// 将要保存图片的路径
            // The file name is picUrl with the image-host prefix removed plus .jpg, so
            // .../original/abc becomes abc.jpg. A name that resolves outside the folder, for
            // example one with .. segments, ends the save without a message.
            if (!isInsideFolder(imageFolder, file)) {
                return;
            }

            try {
                file.createNewFile();
                FileOutputStream fos = new FileOutputStream(file);
                // Writes the JPEG at quality 50. On an IOException the failure toast shows and the
                // method returns before the media scan.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(ImageViewSave.this, R.string.save_pic_failed, 1000).show();
                return;
            }

            // 通知图库更新
            Uri fileUri = Uri.parse("file://" + file.getAbsolutePath());
            // The scan broadcast makes the gallery index the new file; it is sent only after the
            // write has succeeded.
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);

            this.sendBroadcast(scanIntent);
            String successStoreImage = getString(R.string.save_pic_ok, file.getAbsolutePath());
            Toast.makeText(ImageViewSave.this, successStoreImage, 1000).show();

        } else {
            Toast.makeText(ImageViewSave.this, R.string.pls_insert_sdcard, 1000).show();
        }
    }

    private static boolean isInsideFolder(File folder, File file) {
        try {
            // The trailing separator keeps a sibling such as .../weibox/a.jpg from matching the
            // folder .../weibo. Canonical paths resolve .. before the comparison, and a resolve
            // failure counts as outside.
            String folderPath = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(folderPath);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
