// Stand-in for the likebamboo image chooser's picker screen: lists the device's images and returns the chosen paths as "gallery_list".
package com.likebamboo.imagechooser.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Picks up to the extra "max_count" (default 9) images. The images are those of the media store,
 * or, when it has none, the image files under the external DCIM and Pictures folders, newest
 * first. "完成" answers RESULT_OK with the chosen absolute paths in the string list extra
 * "gallery_list"; back answers RESULT_CANCELED.
 */
public class MainActivity extends Activity {

    public static final String EXTRA_MAX_COUNT = "max_count";
    public static final String EXTRA_GALLERY_LIST = "gallery_list";

    private final ArrayList<String> paths = new ArrayList<String>();
    private int maxCount;
    private ListView listView;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxCount = Math.max(1, getIntent().getIntExtra(EXTRA_MAX_COUNT, 9));
        findImages();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        titleView = new TextView(this);
        root.addView(titleView);

        ArrayList<String> names = new ArrayList<String>();
        for (String path : paths) {
            names.add(new File(path).getName());
        }
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listView.isItemChecked(position) && chosen().size() > maxCount) {
                    listView.setItemChecked(position, false);
                    Toast.makeText(MainActivity.this, "最多选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
                }
                updateTitle();
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putStringArrayListExtra(EXTRA_GALLERY_LIST, chosen());
                setResult(RESULT_OK, data);
                finish();
            }
        });
        root.addView(done);

        setContentView(root);
        updateTitle();
    }

    private void updateTitle() {
        titleView.setText(paths.isEmpty() ? "没有图片" : "选择图片 " + chosen().size() + "/" + maxCount);
    }

    /** The chosen paths, in list order. */
    private ArrayList<String> chosen() {
        ArrayList<String> result = new ArrayList<String>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; checked != null && i < paths.size(); i++) {
            if (checked.get(i)) {
                result.add(paths.get(i));
            }
        }
        return result;
    }

    private void findImages() {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).isFile()) {
                    paths.add(path);
                }
            }
        } catch (RuntimeException e) {
            // no media store on this device: the folders below are read instead
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (paths.isEmpty()) {
            ArrayList<File> files = new ArrayList<File>();
            collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), files, 3);
            collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files, 3);
            java.util.Collections.sort(files, new java.util.Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.valueOf(b.lastModified()).compareTo(a.lastModified());
                }
            });
            for (File file : files) {
                paths.add(file.getAbsolutePath());
            }
        }
    }

    private static void collect(File dir, ArrayList<File> out, int depth) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                if (depth > 0) {
                    collect(child, out, depth - 1);
                }
            } else {
                String name = child.getName().toLowerCase(Locale.US);
                if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                        || name.endsWith(".gif") || name.endsWith(".webp") || name.endsWith(".bmp")) {
                    out.add(child);
                }
            }
        }
    }
}
