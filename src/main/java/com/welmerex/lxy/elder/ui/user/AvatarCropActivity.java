/*
 * Lets the user crop and rotate an image whose path arrives in the srcUrl extra, then returns the
 * result as a saved file. initView compresses the source, decodes it with the screen size capped
 * at 1024 on each side, and shows it in CropImageView. The buttons crop in place, rotate or close
 * the screen. Submit saves the current crop and returns its path under cropUrl with RESULT_OK.
 * Both bitmaps held by the activity are recycled in onDestroy.
 */
package com.welmerex.lxy.elder.ui.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import cn.taldeno.core.activity.BaseCommonActivity;

import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.common.utils.BitmapUtil;
import com.welmerex.lxy.elder.common.utils.ImageZip;
import com.welmerex.lxy.elder.common.utils.ScreenUtils;
import com.welmerex.lxy.elder.cropper.CropImageView;

public class AvatarCropActivity extends BaseCommonActivity implements View.OnClickListener
{

    private static final String TAG = "AvatarCropActivity";

    /**
     * Turns on the verbose log line in preparedCreate.
     */
    private static final boolean DEBUG = true;

    /**
     * One quarter turn in degrees; the left button applies three of them.
     */
    private static final int ROTATE_NINETY_DEGREES = 90;

    /**
     * Default for both aspect-ratio fields, giving a 1:1 ratio.
     */
    private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;

    private RadioButton rbCrop;
    private RadioButton rotateLeft;
    private RadioButton rotateRight;
    private ImageView ivClose, crop_submit;
    private CropImageView cropImageView;

    private int mAspectRatioX = DEFAULT_ASPECT_RATIO_VALUES;
    private int mAspectRatioY = DEFAULT_ASPECT_RATIO_VALUES;

    // Instance variables
    private String imagePath;

    /**
     * croppedBitmap holds the latest crop and is replaced on each crop or submit. originBitmap
     * holds the decoded source, so a failed crop can fall back to it.
     */
    private Bitmap croppedBitmap;
    private Bitmap originBitmap;

    @Override
    protected void preparedCreate(Bundle savedInstanceState)
    {
        if (DEBUG)
            Log.v(TAG, "preparedCreate()");

        setContentView(R.layout.crop_custom);
    }

    @Override
    protected void initView()
    {
        imagePath = getIntent().getStringExtra("srcUrl");
        // Without a source path there is nothing to crop, so the screen closes at once.
        if (TextUtils.isEmpty(imagePath))
        {
            finish();
        }
        else
        {

            rbCrop = findViewById(R.id.rbCrop);
            rotateRight = findViewById(R.id.rotateRight);
            rotateLeft = findViewById(R.id.rotateLeft);
            ivClose = findViewById(R.id.ivClose);
            crop_submit = findViewById(R.id.crop_submit);
            findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            rbCrop.setOnClickListener(this);
            rotateRight.setOnClickListener(this);
            rotateLeft.setOnClickListener(this);
            ivClose.setOnClickListener(this);
            crop_submit.setOnClickListener(this);

            cropImageView = findViewById(R.id.CropImageView);
            // The crop rectangle is not held to a fixed ratio.
            cropImageView.setFixedAspectRatio(false);
            try {
                int width = ScreenUtils.getScreenWidth(this);
                int height = ScreenUtils.getScreenHeight(this);
                // Example: a 1080x2340 screen gives a 1024x1024 target size for bitmapFromFile;
                // smaller screens keep their own size.
                if (width > 1024) {
                    width = 1024;
                }
                if (height > 1024) {
                    height = 1024;
                }

                ImageZip imageZip = ImageZip.getBuild()
                        .build();
                // The source is compressed first, and the bitmap is decoded from the compressed
                // file rather than from imagePath.
                String fileUrl = imageZip.zipImage(imagePath);
                originBitmap = BitmapUtil.bitmapFromFile(fileUrl, width, height);
                cropImageView.setImageBitmap(originBitmap);

            }
            catch (Exception e) {
                e.printStackTrace();
                // A failure in compressing or decoding shows a toast and closes the screen.
                Toast.makeText(getApplicationContext(), "图片加载失败，请重试", Toast.LENGTH_SHORT).show();
                finish();
            }
        }

    }

    @Override
    protected void initData()
    {

    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if(id ==R.id.ivClose){
            setResult(RESULT_CANCELED);
            finish();

        }else if(id ==R.id.rbCrop){
            try
            {
                croppedBitmap = cropImageView.getCroppedImage();

                // Showing the crop in place lets a second crop work on the result of the first.
                cropImageView.setImageBitmap(croppedBitmap);

            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "图片裁剪出错，请重新裁剪！", Toast.LENGTH_SHORT).show();
                // After a failed crop the view goes back to the original image, which drops any
                // earlier crops.
                cropImageView.setImageBitmap(originBitmap);
            }

        }else if(id ==R.id.rotateLeft){
            // 3 x 90 = 270 degrees, so one left press and one right press add up to 360 and cancel
            // out.
            cropImageView.rotateImage(ROTATE_NINETY_DEGREES * 3);

        }else if(id ==R.id.rotateRight){
            cropImageView.rotateImage(ROTATE_NINETY_DEGREES);

        }else if(id ==R.id.crop_submit){

            croppedBitmap = cropImageView.getCroppedImage();
            Intent intent = new Intent();
            if (croppedBitmap != null)
            {
                // With no crop the result is still RESULT_OK but carries no cropUrl extra, so the
                // caller must check for it.
                intent.putExtra("cropUrl", BitmapUtil.saveImage(this, croppedBitmap).getAbsolutePath());
            }
            setResult(RESULT_OK, intent);
            finish();

        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Each bitmap is checked first because it may be null when loading failed or no crop was
        // made, or it may already be recycled.
        if (croppedBitmap != null && !croppedBitmap.isRecycled())
        {
            croppedBitmap.recycle();
        }
        if (originBitmap != null && !originBitmap.isRecycled())
        {
            originBitmap.recycle();
        }
    }

}
