/*
 * Edits a room introduction made of a header text and an ordered list of picture-and-caption
 * items, then returns it to the caller as JSON in the "intro_json" result extra. An existing
 * introduction arrives in the same extra and is parsed into IntroInfo items of type 1, which hold
 * web image paths; pictures taken with the camera or picked from the gallery become type 0 items,
 * which hold JPEG bytes. The adapter and the activity share one list, so drags, deletions and
 * caption edits all change the order and content that are sent. Finishing uploads every item's
 * bytes in one multipart request, and the handler rebuilds the result from the server's reply,
 * matching entries to items by position.
 */
package com.star.livecloud.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.star.livecloud.R;
import com.star.livecloud.bean.IntroInfo;
import com.star.livecloud.demo.ActionSheetActivity;
import com.star.livecloud.dialog.TwoSimpleItemDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyGlobal;
import org.selrivo.base.MyUtil;
import org.selrivo.crop.CropImage;
import org.selrivo.crop.ImageUtil;
import org.selrivo.crop.InternalStorageContentProvider;
import org.selrivo.items.ActionItem;
import org.selrivo.net.CallUtils;
import org.selrivo.net.RetrofitUtils;

/**
 * Handles clicks on the back button, the finish option, the add-picture row and the delete
 * dialog's confirm button in one switch.
 */
public class RoomIntroductionPageActivity extends MyBaseActivity implements View.OnClickListener {

    /**
     * Single list shared with the adapter; its order is the display order, the upload order and
     * the order of "contents" in the result.
     */
    private List<IntroInfo> list;
    private RecycleViewAdapter adapter;
    private RecyclerView rv;
    /**
     * Adapter position of the row whose remove button was tapped; the delete dialog's confirm
     * reads it later.
     */
    private int removePos;
    private EditText headEditText;
    private LinearLayout rightTopLL;
    private TextView rightTopTV;
    /**
     * Request code for the combined storage and camera permission request;
     * onRequestPermissionsResult checks for it.
     */
    private static final int REQ_PERMISSION = 2001;


    /**
     * 临时文件名称
     */
    public static final String TEMP_FILE_NAME = "room_portrait";
    /**
     * 临时文件后缀
     */
    public static final String TEMP_FILE_EXT = ".jpg";

    /**
     * Receives the reply to the upload request; the no-argument Handler binds to the looper of the
     * thread that builds the activity. Each message carries "type" and "state" in its data bundle.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideLoading();
            int type = msg.getData().getInt("type");
            int state = msg.getData().getInt("state");
            setThread_flag(false);
            hideProgress();
            // Only request multiple_upload_img with state 0 builds the result. Other outcomes keep
            // the page open.
            if (CheckHttpReturn(mContext, state)) {
                switch (type) {
                    case CallUtils.multiple_upload_img:
                        if (state == 0) {
                            try {
                                // The reply's "extraInfo" is JSON whose "rs" array holds one
                                // uploaded entry per sent part.
                                JSONObject json = new JSONObject(msg.getData().getString("extraInfo"));
                                JSONArray array = json.getJSONArray("rs");
                                JSONObject myJson = new JSONObject();
                                myJson.put("head_content",headEditText.getText().toString());
                                JSONArray myArray = new JSONArray();
                                int length = array.length();
                                // Entry i of "rs" is paired with list item i, so the reply's order
                                // has to follow the names array built in onClick; the loop runs
                                // over the reply's length, not the list's.
                                for (int i = 0; i < length; i++) {
                                    JSONObject uploaded = array.getJSONObject(i);
                                    JSONObject myItemJson = new JSONObject();
                                    myItemJson.put("content",list.get(i).getIntro());
                                    // Items loaded from the incoming JSON keep the paths they
                                    // already had, because their uploaded part was an empty byte
                                    // array.
                                    if (list.get(i).getType()==1) {
                                        myItemJson.put("img_path", list.get(i).getWebShotrUrl());
                                        myItemJson.put("complete_img_path", list.get(i).getWebUrl());
                                        myArray.put(myItemJson);
                                    } else {
                                        // New pictures take the short and full paths the server
                                        // returned for them.
                                        myItemJson.put("img_path", uploaded.getString("img_path"));
                                        myItemJson.put("complete_img_path", uploaded.getString("complete_img_path"));
                                        myArray.put(myItemJson);
                                    }
                                }
                                // The result has the same shape initData reads: "head_content"
                                // plus a "contents" array of content, img_path and
                                // complete_img_path objects.
                                myJson.put("contents",myArray);
                                Intent intent = new Intent();
                                intent.putExtra("intro_json", myJson.toString());
                                setResult(Activity.RESULT_OK,intent);
                                finish();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
            }
        }
    };


    /**
     * Built on the first back press and reused; its confirm button finishes the page without a
     * result.
     */
    private TwoSimpleItemDialog ifFinishDialog;
    /**
     * Built with this activity as its listener, so its confirm button arrives in onClick under
     * tv_confirm_twosimple_dialog.
     */
    private TwoSimpleItemDialog deleteItemDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_introduction_page);
        // initView has to run first: initData writes into headEditText, which initView looks up.
        initView();
        initData();
    }

    private void initView() {
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.title_intro_activity));
        rightTopLL = findViewById(R.id.loOption);
        rightTopLL.setOnClickListener(this);
        rightTopTV = findViewById(R.id.btnOption);
        rightTopTV.setVisibility(View.VISIBLE);
        rightTopTV.setText(getResources().getString(R.string.finish_home_fragment));
        headEditText = findViewById(R.id.etIntroduction);
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.llUploadPic).setOnClickListener(this);
        deleteItemDialog = new TwoSimpleItemDialog(this, this);
    }

    private void initData() {
        list = new ArrayList<>();
        // Without this extra the page starts with an empty header and no items.
        String json = getIntent().getStringExtra("intro_json");
        if (json != null) {
            try {
                //使用外部传来的json进行描画
                JSONObject object = new JSONObject(json);
                //设置正标题
                headEditText.setText(object.getString("head_content"));
                JSONArray array = object.getJSONArray("contents");
                int length = array.length();
                for(int i =0 ; i< length;i++) {
                    JSONObject item = array.getJSONObject(i);
                    // The timestamp name becomes the item's multipart key and its entry in the
                    // names array sent to the server.
                    String name = System.currentTimeMillis() + "";
                    // Type 1 marks a web item: an empty byte array, the full path as web URL, and
                    // below the short path kept for reuse.
                    IntroInfo introInfo = new IntroInfo(name,item.getString("content"),new byte[]{},item.getString("complete_img_path"),1);
                    introInfo.setWebShotrUrl(item.getString("img_path"));
                    list.add(introInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        rv = findViewById(R.id.rvList);
        rv.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps a reference to this same list, so changes made through either side
        // show in both.
        adapter = new RecycleViewAdapter(list);
        rv.setAdapter(adapter);
        //上下拖动
        ItemTouchHelper helper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView,
                                        RecyclerView.ViewHolder viewHolder) {
                // Rows move only by dragging up or down; a swipe flag of 0 turns swiping off.
                int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                int swipeFlags = 0;
                return makeMovementFlags(dragFlags, swipeFlags);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView,
                                  RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Swapping in the list as well as in the view keeps the upload and result order
                // the same as what the user sees.
                Collections.swap(list, viewHolder.getAdapterPosition(), target.getAdapterPosition());
                adapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                list.remove(viewHolder.getAdapterPosition());
                adapter.notifyItemRemoved(viewHolder.getAdapterPosition());
            }

            @Override
            public boolean isLongPressDragEnabled() {
                // A long press on any row starts a drag without a separate handle.
                return true;
            }
        });
        helper.attachToRecyclerView(rv);
        // Sets up the fixed camera output file before any picture can be taken.
        createNewSrcFile();


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                if (ifFinishDialog == null) {
                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Leaves without calling setResult, so the caller gets no new
                            // introduction.
                            RoomIntroductionPageActivity.this.finish();
                        }
                    };
                    ifFinishDialog = new TwoSimpleItemDialog(this,listener);
                }
                ifFinishDialog.show(getResources().getString(R.string.if_finish_intro_activity));
                break;
                case R.id.loOption:
                    // Used only when there are no items; the upload path reads headEditText again
                    // when the reply arrives.
                    String headInput = headEditText.getText().toString();
                    int listLength = list.size();
                    if (listLength > 0) {
                        Map<String, RequestBody> map = new HashMap<>();
                        StringBuffer strings = new StringBuffer();
                        strings.append("[");
                        for (int i = 0; i < listLength; i++) {
                            IntroInfo introInfo = list.get(i);
                            // One multipart part per item, keyed by its name; web items send their
                            // empty byte array.
                            map.put(introInfo.getName(), RetrofitUtils.createPartFrombytes(introInfo.getBytes()));
                            // Builds a JSON-style array of quoted names in list order; two items
                            // give a bracketed, comma-separated pair of quoted names.
                            strings.append("\"" + introInfo.getName() + "\"");
                            if (i != listLength-1) {
                                strings.append(",");
                            }
                        }
                        strings.append("]");
                        CallUtils.multiple_upload_img api = RetrofitUtils.createApi(CallUtils.multiple_upload_img.class);
                        // Sends the session id, the action name, the user index, the names array
                        // and the parts; the reply comes back through handler.
                        RetrofitUtils.Request(mContext, CallUtils.multiple_upload_img,
                                api.getCall(myglobal.PHPSESSID, RetrofitUtils.createPartFromString("multiple_upload_img"),RetrofitUtils.createPartFromString(myglobal.user.getUserIdx()),RetrofitUtils.createPartFromString(strings.toString()), map),
                                handler);
                        showLoadingDialog();


                    } else {
                        // With no items the result holds only "head_content", with no "contents"
                        // key.
                        try {
                            JSONObject object = new JSONObject();
                            object.put("head_content",headInput);
                            Intent intent = new Intent();
                            intent.putExtra("intro_json", object.toString());
                            setResult(Activity.RESULT_OK,intent);
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case R.id.llUploadPic:
                    // Adding is allowed while there are 0 to 5 items, so six is the most this
                    // button yields; at 6 items, 6 <= 5 fails and a toast shows instead.
                    if (list.size() <= 5) {
                        getPhotoFromCameraOrAlbum(false);
                    } else {
                        displayToastShort(getResources().getString(R.string.less_six_intro_activity));
                    }
                    break;
                // The delete dialog's confirm button, reached because the dialog was given this
                // activity as its listener.
                case R.id.tv_confirm_twosimple_dialog:
                    deleteItemDialog.dismiss();
                    // removePos was set by the row's remove button just before the dialog opened.
                    list.remove(removePos);
                    adapter.notifyDataSetChanged();
                    break;


        }

    }


    /*介绍图片与文字列表*/
    public class RecycleViewAdapter extends RecyclerView.Adapter<RecycleViewAdapter.MyViewHolder> {
        /**
         * The same list object the activity holds, not a copy.
         */
        private List<IntroInfo> list;

        public RecycleViewAdapter(List<IntroInfo> list) {
            this.list = list;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_item_introduct, parent, false);
            return new MyViewHolder(view);
        }


        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            final IntroInfo introInfo = list.get(position);
            // Type 1 items load from their web URL, and all other items load from their in-memory
            // JPEG bytes.
            if (introInfo.getType() == 1) {
                Glide.with(mContext).load(introInfo.getWebUrl()).into(holder.ivIntroPic);
            } else {
                Glide.with(mContext).load(introInfo.getBytes()).into(holder.ivIntroPic);
            }
            // An empty caption shows as blank text instead of whatever MyUtil.isEmpty treats as
            // empty.
            if (MyUtil.isEmpty(introInfo.getIntro()) ) {
                holder.etIntro.setText("");
            } else {
                holder.etIntro.setText(introInfo.getIntro());
            }
            holder.etIntro.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    // Writes each edit straight into the IntroInfo, so the list holds the latest
                    // caption when finish is pressed.
                    introInfo.setIntro(s+"");
                 }
            });

            // The holder, not this bind's position: a drag moves the row without binding it again.
            holder.llRemove.setTag(holder);
            holder.llRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //移除本次item
                    removePos =((MyViewHolder)v.getTag()).getAdapterPosition();
                    deleteItemDialog.show(getResources().getString(R.string.confirm_delete_home_fragment));
                }
            });

            // Holders are never reused, so the TextWatcher and holder tag set in this bind stay
            // tied to this one item.
            holder.setIsRecyclable(false);
        }

        @Override
        public int getItemCount() {
            // Counts the shared list, so it follows adds, removes and moves made by the activity.
            return list.size();
        }

        /**
         * Holds the picture, the caption field and the remove button of one row.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {

            private ImageView ivIntroPic;
            private EditText etIntro;
            private LinearLayout llRemove;

            public MyViewHolder(View itemView) {
                super(itemView);
                ivIntroPic = itemView.findViewById(R.id.ivIntroPic);
                etIntro = itemView.findViewById(R.id.etIntro);
                llRemove = itemView.findViewById(R.id.llRemove);
            }
        }

    }

    /**
     * Camera output file; created once by createNewSrcFile and deleted after each use.
     */
    private File mSrcFile = null;

    /**
     * 目标文件
     */
    private File mDestFile = null;

    /**
     * Opens an action sheet; when isLogoSelector is false it offers camera and gallery, and its
     * answer returns under request code 421.
     */
    public void getPhotoFromCameraOrAlbum(boolean isLogoSelector) {
        Intent intent = new Intent(this, ActionSheetActivity.class);
        if (isLogoSelector) {
            intent.putExtra("isLogoSelector", true);
        } else {
            ArrayList<ActionItem> actionList = new ArrayList<ActionItem>();
            // 1000 means take a picture and 1001 means pick from the gallery; onActivityResult
            // case 421 checks these values.
            actionList.add(new ActionItem(1000, getString(R.string.lbl_take_picture1), 0));
            actionList.add(new ActionItem(1001, getString(R.string.lbl_select_local_picture), 1));
            intent.putParcelableArrayListExtra("actionList", actionList);
            intent.putExtra("actionList", actionList);
        }
        startActivityForResult(intent, 421);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path = null;
        File f;
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                // Gallery pick: the chosen content is copied into a new cache file so that it can
                // be compressed and decoded from a plain path.
                case 33:
                    try {
                        createNewDstFile();
                        Uri originalUri = data.getData();

                        InputStream is = getContentResolver().openInputStream(originalUri);
                        // mDestFile is a fresh cache file for this pick, named from
                        // TEMP_FILE_NAME, the current time and TEMP_FILE_EXT.
                        FileOutputStream fos = new FileOutputStream(mDestFile);
                        ImageUtil.copyStream(is, fos);
                        fos.close();
                        is.close();

                        path = mDestFile.getPath();
                        if (path != null) {
                            f = new File(path);
                            // compressImage may rewrite the file in place at a lower quality
                            // before it is decoded.
                            if (f.exists() && compressImage(f)) {
                                Bitmap bm = null;
                                ByteArrayOutputStream baos = null;
                                try {
                                    Uri uri = Uri.fromFile(f);
                                    bm = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), uri);

                                    baos = new ByteArrayOutputStream();
                                    // Re-encodes the decoded bitmap at quality 100; these bytes
                                    // become the new item's image and its upload part.
                                    bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                                    byte[] b = baos.toByteArray();

                                    String name = System.currentTimeMillis() + "";
                                    // Type 0 marks a local picture: empty caption, its JPEG bytes
                                    // and no web URL.
                                    IntroInfo introInfo = new IntroInfo(name,"",b,null,0);
                                    list.add(introInfo);
                                    adapter.notifyItemInserted(list.size()-1);
                                    baos.close();

                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    // The copied file is deleted whether or not decoding worked,
                                    // because the bytes now live in the item.
                                    f.delete();
                                    f = null;
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                    break;
                // Camera result: the photo was written to mSrcFile, the output URI set in
                // takePicture.
                case 34:
                    try {
                        createNewDstFile();
                        // Reads the fixed camera file, which the finally block below deletes.
                        path = mSrcFile.getPath();
                        if (path != null) {
                            f = new File(path);
                            if (f.exists() && compressImage(f)) {
                                Bitmap bm = null;
                                ByteArrayOutputStream baos = null;
                                try {
                                    Uri uri = Uri.fromFile(f);
                                    bm = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), uri);
                                    baos = new ByteArrayOutputStream();
                                    bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                                    byte[] b = baos.toByteArray();
                                    String name = System.currentTimeMillis() + "";
                                    IntroInfo introInfo = new IntroInfo(name,"",b,null,0);
                                    list.add(introInfo);
                                    adapter.notifyItemInserted(list.size()-1);


                                    baos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    f.delete();
                                    f = null;
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                    break;
                // Crop result: the cropped image's path comes back in the "image-path" extra of
                // the result data.
                case 35:
                    path = data.getStringExtra("image-path");
                    if (path != null) {
                        f = new File(path);
                        if (f.exists() && compressImage(f)) {

                            Bitmap bm = null;
                            ByteArrayOutputStream baos = null;
                            try {
                                Uri uri = Uri.fromFile(f);

                                bm = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), uri);

                                baos = new ByteArrayOutputStream();
                                bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                                byte[] b = baos.toByteArray();
                                String name = System.currentTimeMillis() + "";
                                IntroInfo introInfo = new IntroInfo(name,"",b,null,0);
                                list.add(introInfo);
                                adapter.notifyItemInserted(list.size()-1);

                                baos.close();
                            } catch (IOException e) {

                                e.printStackTrace();
                            } finally {
                                f.delete();
                                f = null;
                            }
                        }
                    }
                    break;
                case 421:
                    // A missing "selected" value reads as 0, which matches neither choice, so
                    // nothing happens.
                    int selected = data.getIntExtra("selected", 0);
                    if (selected == 1000) {
                        // The camera first needs storage and camera permission; takePicture runs
                        // now or after the permission reply.
                        requestPermission();
                    } else if (selected == 1001) {
                        openGallery();
                    }
                    break;
            }

        }

    }

    /**
     * Shrinks large JPEG files in place and returns true when the file can be used, false only
     * when closing the rewritten file fails.
     */
    private boolean compressImage(File imgFile) {
        boolean flag = false;
        if (null != imgFile) {
            // Size in whole kilobytes, with the remainder dropped.
            int file_size = Integer.parseInt(String.valueOf(imgFile.length() / 1024));

            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getPath(), opt);

            int quality = 100;
            // Files of 300 KB or less keep quality 100 and are not rewritten; larger ones get
            // 30000 divided by their size in KB, at least 1. For example, 600 KB gives 50, 301 KB
            // gives 99, and 40000 KB gives 0, which is raised to 1.
            if (300 >= file_size) {
                quality = 100;
            } else {
                int tmpLong = 30000;
                if ((tmpLong / file_size) == 0) {
                    quality = 1;
                } else {
                    quality = tmpLong / file_size;
                }
            }

            // Only a quality below 100 rewrites the file, replacing the original with the
            // recompressed bitmap.
            if (quality < 100) {
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(imgFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        fos = null;
                        return flag;
                    }
                }
            }

            // Reached when no rewrite was needed or the rewrite closed normally.
            flag = true;
        }
        return flag;
    }

    /**
     * 创建新的源文件
     */
    public void createNewSrcFile() {
        // Runs once; later calls keep the same file. It uses external storage when mounted and the
        // app's files directory otherwise.
        if (mSrcFile == null) {
            String status = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(status)) {
                mSrcFile = new File(Environment.getExternalStorageDirectory(),
                        "sz_temp.jpg");
            } else {
                mSrcFile = new File(getFilesDir(), "sz_temp.jpg");
            }
        }
    }

    /**
     * 生成新的目标文件
     */
    public void createNewDstFile() {
        // Each call makes a new file object with a time-based name, so each gallery pick copies
        // into its own file.
        String cache_path = MyGlobal.cache_path;
        String fileName = TEMP_FILE_NAME + System.currentTimeMillis() + TEMP_FILE_EXT;
        mDestFile = new File(cache_path, fileName);
    }

    /**
     * 拍摄照片
     */
    private void takePicture() {
        // Starts the camera with mSrcFile as its output, and the result returns under request code
        // 34.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri mImageCaptureUri = null;
        try {
            int currentapiVersion = Build.VERSION.SDK_INT;
            // From API 24 on, the file is shared through FileProvider with the package name as
            // authority; before that, a file URI is used when external storage is mounted.
            if (currentapiVersion >= android.os.Build.VERSION_CODES.N) {
                mImageCaptureUri = FileProvider.getUriForFile(this, getPackageName(), mSrcFile);
            } else {
                String status = Environment.getExternalStorageState();
                if (Environment.MEDIA_MOUNTED.equals(status)) {
                    mImageCaptureUri = Uri.fromFile(mSrcFile);
                } else {
                    // When storage is not mounted on older APIs, the app's internal storage
                    // provider receives the photo.
                    mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
                }
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            intent.putExtra("return-data", true);
            // If no camera app can handle the intent, the exception is caught and nothing happens.
            startActivityForResult(intent, 34);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * 开启系统相册
     */
    private void openGallery() {
        // Lets the user pick any image, and the result returns under request code 33.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, 33);
    }

    /**
     * 开始裁剪图片
     *
     * @param srcPath  源文件路径
     * @param destPath 输出文件路径
     * @param isLogo   是否按1:1比例裁剪
     */
    private void startCropImage(String srcPath, String destPath, boolean isLogo) {
        // Hands the paths to CropImage, and the result returns under request code 35.
        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", srcPath);
        intent.putExtra("dest-path", destPath);
        intent.putExtra("scale", true);
        // Logo crops use a 1:1 ratio; all others use 2:1.
        if (isLogo) {
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        } else {
            intent.putExtra("aspectX", 2);
            intent.putExtra("aspectY", 1);
        }
        startActivityForResult(intent, 35);
    }

    /**
     * 请求相关权限
     */
    private void requestPermission() {
        try {
            // When both permissions are already granted the camera opens at once; otherwise both
            // are requested and the answer arrives in onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                takePicture();
            } else {
                String[] permissionArr = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
                ActivityCompat.requestPermissions(this, permissionArr, REQ_PERMISSION);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResult);
        // The camera opens only for this request code and only when both requested permissions,
        // storage write and camera, were granted.
        if (requestCode == REQ_PERMISSION && grantResult.length > 1 && grantResult[0] == PackageManager.PERMISSION_GRANTED && grantResult[1] == PackageManager.PERMISSION_GRANTED) {
            takePicture();
        }
    }
}
