/*
 * Takes the pieces from the matching sticky MessageEvent and lays them out in a grid whose column
 * count comes from the intent. The save button first asks PermissionsUtils for write permission,
 * and the answer comes back through onRequestPermissionsResult. Once permission is granted,
 * savePieces copies the list, writes the files on a background thread, and posts the outcome back
 * to the UI thread. onDestroy drops the sticky event only when the screen is finishing.
 */
package cn.velnovio.tool.ninecut;

import android.Manifest;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.velnovio.R;
import cn.velnovio.event.MessageEvent;
import cn.velnovio.utils.PermissionsUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows the pieces of a grid cut (the sticky event of type 1100) in their grid and saves them to
 * the gallery, one file per piece in reading order.
 */
public class ShowCutImageActivity extends AppCompatActivity {
    /**
     * The list starts empty, so the grid and savePieces still work when no matching event exists.
     * Otherwise it is the event's own list.
     */
    private List<ImagePiece> mPieces = new ArrayList<>();
    private TextView mTvSave;
    /**
     * True while a save thread runs. It is set and cleared only on the UI thread, and it makes
     * further save taps do nothing until the current save ends.
     */
    private boolean mSaving;
    private String[] permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_cut_image);
        MessageEvent event = EventBus.getDefault().getStickyEvent(MessageEvent.class);
        // Only an event of type 1100 with a non-null list is used. Any other sticky MessageEvent
        // leaves the list empty.
        if (event != null && event.getType() == 1100 && event.getImagePieces() != null) {
            mPieces = event.getImagePieces();
        }
        // The extra holds the crop's column count less one, as UCrop reports it.
        int columns = getIntent().getIntExtra("com.yalantis.ucrop.columnCount", 2) + 1;
        findViewById(R.id.cut_back).setOnClickListener(v -> finish());
        mTvSave = (TextView) findViewById(R.id.cut_save);
        // Each tap goes through the permission check. The save runs only from passPermissons, and
        // a refusal only shows a toast.
        mTvSave.setOnClickListener(v -> PermissionsUtils.getInstance().chekPermissions(this, permission,
                new PermissionsUtils.IPermissionsResult() {
                    @Override
                    public void passPermissons() {
                        savePieces();
                    }

                    @Override
                    public void forbitPermissons() {
                        Toast.makeText(ShowCutImageActivity.this, "需要存储权限才能保存", Toast.LENGTH_SHORT).show();
                    }
                }));
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.cut_grid);
        // Math.max keeps at least one column. With the default extra of 2 the grid has 3 columns,
        // and an extra of -1 would give 0, which becomes 1.
        recyclerView.setLayoutManager(new GridLayoutManager(this, Math.max(1, columns)));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                ImageView imageView = new ImageView(parent.getContext());
                // With view bounds adjusted and a height of WRAP_CONTENT, each cell is as tall as
                // its piece needs at the cell's full width.
                imageView.setAdjustViewBounds(true);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setPadding(2, 2, 2, 2);
                imageView.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new RecyclerView.ViewHolder(imageView) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((ImageView) holder.itemView).setImageBitmap(mPieces.get(position).getBitmap());
            }

            @Override
            public int getItemCount() {
                return mPieces.size();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is forwarded so that PermissionsUtils can call back passPermissons or
        // forbitPermissons for the request it made.
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Writes every piece as a JPEG into Pictures/<app name>, named by one time stamp and the
     * piece's number, then has the media scanner add them to the gallery.
     */
    private void savePieces() {
        // Returns without any toast when a save is already running or there is nothing to save.
        if (mSaving || mPieces.isEmpty()) {
            return;
        }
        mSaving = true;
        // The thread works on this copy, so later changes to mPieces do not reach a save in
        // progress.
        final List<ImagePiece> pieces = new ArrayList<>(mPieces);
        final File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                getString(R.string.app_name));
        new Thread(() -> {
            // One stamp is used per save, so the files of a save differ only by number. For
            // example, index 0 becomes cut_<stamp>_1.jpg.
            String stamp = String.valueOf(System.currentTimeMillis());
            List<String> paths = new ArrayList<>();
            // If the folder neither exists nor can be made, ok is false and the loop writes
            // nothing.
            boolean ok = dir.exists() || dir.mkdirs();
            for (ImagePiece piece : pieces) {
                // The loop stops at the first failure, and the pieces after it are not written.
                if (!ok) {
                    break;
                }
                File file = new File(dir, "cut_" + stamp + "_" + (piece.getIndex() + 1) + ".jpg");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // A false result from compress makes the next pass of the loop stop.
                    ok = piece.getBitmap().compress(Bitmap.CompressFormat.JPEG, 95, out);
                    paths.add(file.getAbsolutePath());
                } catch (Exception e) {
                    // An exception thrown before paths.add leaves that file out of the scan list
                    // and ends the loop.
                    ok = false;
                }
            }
            // Whatever was written is scanned, even after a failure, so the pieces that were saved
            // still appear in the gallery.
            if (!paths.isEmpty()) {
                MediaScannerConnection.scanFile(getApplicationContext(), paths.toArray(new String[0]), null, null);
            }
            // A final copy of ok for the UI lambda. The toast reports failure if any step failed.
            final boolean saved = ok;
            runOnUiThread(() -> {
                // mSaving is cleared on the UI thread, so a new save can start only once this
                // result is shown.
                mSaving = false;
                Toast.makeText(ShowCutImageActivity.this,
                        saved ? "已保存到相册：" + dir.getAbsolutePath() : "保存失败", Toast.LENGTH_SHORT).show();
            });
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pieces are only kept for this screen; leaving it releases them.
        if (isFinishing()) {
            MessageEvent event = EventBus.getDefault().getStickyEvent(MessageEvent.class);
            // The type is checked again, so a sticky MessageEvent of another type is left in
            // place.
            if (event != null && event.getType() == 1100) {
                EventBus.getDefault().removeStickyEvent(event);
            }
        }
    }
}
