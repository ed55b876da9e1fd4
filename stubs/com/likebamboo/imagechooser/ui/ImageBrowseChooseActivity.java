// Stand-in for the likebamboo image chooser's browse screen: shows the chosen images one by one, lets the user pick the cover and drop images, and returns them.
package com.likebamboo.imagechooser.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Extras: "extra_images" (the image paths or URLs), "extra_index" (the one shown first),
 * "front_index" (the cover, default 0) and "extra_show_bottom" (default true: show the buttons
 * that pick the cover, drop an image and finish). "完成" answers RESULT_OK with the remaining
 * images in "gallery_list" and the cover's place among them in "front_index"; back answers
 * RESULT_CANCELED. Images that are not files on the device show as their path only.
 */
public class ImageBrowseChooseActivity extends Activity {

    public static final String EXTRA_IMAGES = "extra_images";
    public static final String EXTRA_INDEX = "extra_index";
    public static final String EXTRA_SHOW_BOTTOM = "extra_show_bottom";
    public static final String EXTRA_FRONT_INDEX = "front_index";
    public static final String EXTRA_GALLERY_LIST = "gallery_list";

    private ArrayList<String> images;
    private int index;
    private int frontIndex;
    private ImageView imageView;
    private TextView positionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        images = getIntent().getStringArrayListExtra(EXTRA_IMAGES);
        if (images == null) {
            images = new ArrayList<String>();
        } else {
            images = new ArrayList<String>(images);
        }
        index = clamp(getIntent().getIntExtra(EXTRA_INDEX, 0));
        frontIndex = clamp(getIntent().getIntExtra(EXTRA_FRONT_INDEX, 0));
        boolean showBottom = getIntent().getBooleanExtra(EXTRA_SHOW_BOTTOM, true);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        positionView = new TextView(this);
        root.addView(positionView);
        imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout pager = new LinearLayout(this);
        pager.addView(button("上一张", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (index > 0) {
                    index--;
                    show();
                }
            }
        }));
        pager.addView(button("下一张", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (index < images.size() - 1) {
                    index++;
                    show();
                }
            }
        }));
        root.addView(pager);

        if (showBottom) {
            LinearLayout bottom = new LinearLayout(this);
            bottom.addView(button("设为封面", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!images.isEmpty()) {
                        frontIndex = index;
                        show();
                    }
                }
            }));
            bottom.addView(button("删除", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (images.isEmpty()) {
                        return;
                    }
                    images.remove(index);
                    // A dropped cover passes to the first image.
                    if (frontIndex == index) {
                        frontIndex = 0;
                    } else if (frontIndex > index) {
                        frontIndex--;
                    }
                    index = clamp(index);
                    show();
                }
            }));
            bottom.addView(button("完成", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent data = new Intent();
                    data.putStringArrayListExtra(EXTRA_GALLERY_LIST, images);
                    data.putExtra(EXTRA_FRONT_INDEX, frontIndex);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }));
            root.addView(bottom);
        }

        setContentView(root);
        show();
    }

    private Button button(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    private int clamp(int i) {
        return Math.max(0, Math.min(i, images.size() - 1));
    }

    private void show() {
        if (images.isEmpty()) {
            positionView.setText("没有图片");
            imageView.setImageDrawable(null);
            return;
        }
        String path = images.get(index);
        positionView.setText((index + 1) + "/" + images.size() + (index == frontIndex ? " 封面" : "") + "\n" + path);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (bounds.outWidth / (options.inSampleSize * 2) >= 1024 || bounds.outHeight / (options.inSampleSize * 2) >= 1024) {
            options.inSampleSize *= 2;
        }
        imageView.setImageBitmap(BitmapFactory.decodeFile(path, options));
    }
}
