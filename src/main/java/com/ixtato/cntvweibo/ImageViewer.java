/*
 * Full-screen activity with no title bar that shows a bitmap passed in the intent extras under
 * homelistimage; a tap anywhere on the root layout closes it.
 */
package com.ixtato.cntvweibo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ImageViewer extends BaseActivity {

    Bitmap bmp;
    ImageView mImage;

    LinearLayout mLinearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.imageviewerdialog);

        mLinearLayout = (LinearLayout) findViewById(R.id.mlinearlayout);
        mLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent i = getIntent();

        Bundle b = i.getExtras();
        // The bitmap arrives as a Parcelable, so the caller must store it under this exact key; a
        // missing key leaves the view without an image.
        bmp = b.getParcelable("homelistimage");

        mImage = (ImageView) findViewById(R.id.ivImage);
        mImage.setImageBitmap(bmp);

    }

}
