/*
 * Shows the products for one live as a pull-to-refresh list, where the user can filter by yuan and
 * name, select rows and relate them, add or edit external products in a popup form, and delete
 * rows from a more menu. Every server call goes through RetrofitUtils.Request with a CallUtils
 * type, and all replies come back to the shared handler. The handler switches on that type and on
 * state, and it rebuilds or extends datas, page, ifChoose and yuanDatas. The fields the clicks
 * fill in (position, productId, filePath, inputName, yuanId) feed the next request. Views must be
 * bound in onActivityCreated before the first load, the receiver is registered there and released
 * in onDestroy, and a cover goes through pick (401), crop (402) and compress before save can
 * encode it.
 */
package com.star.livecloud.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.star.livecloud.R;
import com.star.livecloud.adapter.ProductAdapter;
import com.star.livecloud.adapter.YuanAdapter;
import com.star.livecloud.bean.ProductBean;
import com.star.livecloud.bean.YuanBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.selrivo.base.MyBaseFragment;
import org.selrivo.base.MyGlobal;
import org.selrivo.base.MyUtil;
import org.selrivo.crop.CropImage;
import org.selrivo.crop.ImageUtil;
import org.selrivo.imageview.ImageLoaderUtil;
import org.selrivo.net.CallUtils;
import org.selrivo.net.RetrofitUtils;

/**
 * 相关商品 fragment
 */
public class RelateProductFragment extends MyBaseFragment implements View.OnClickListener {
    /**
     * The base name and extension give one cache file. The picked image is copied into it and
     * cropped in place, so each new pick overwrites the previous one.
     */
    public static final String TEMP_FILE_NAME = "room_portrait";
    public static final String TEMP_FILE_EXT = ".jpg";
    /**
     * Action of the local broadcast sent after a successful maibei_link_do reply. This fragment's
     * own receiver does not include it in its filter.
     */
    public static final String RELATE_PRODUCT_ACTION = "RELATE_PRODUCT_ACTION";
    /**
     * Read from the arguments in onCreate and sent with every list and relate request. When it is
     * empty, relate returns the chosen ids to the activity instead of posting them.
     */
    String live_id;// 相关直播结果回来
    private View thisView;
    private PullToRefreshListView mainListView;// 主域
    private ProductAdapter productAdapter;//
    /**
     * Backs the main list. A first-page reply replaces it with a new list and a more reply appends
     * to it. Relate reads each row's choose flag, and edit and delete index into it by position.
     */
    private List<ProductBean> datas = new ArrayList<ProductBean>();
    private LinearLayout addProductLL;// 新增
    private LinearLayout relateLL;// 关联
    private LinearLayout noResultLinearLayout; // 没有数据
    private TextView noResultTextView;// 重新获取
    private PopupWindow morePopupWindow;
    private TextView edit, delete, cancle;
    private LinearLayout otherGray;// 其他
    private PopupWindow addProductPopupWindow;
    private LinearLayout allLL;// 所有
    private LinearLayout confirmLL;// 确定
    private LinearLayout cancleLL;// 取消
    /**
     * Shows the select-all state. It is reset to the unselected image whenever a page reply clears
     * ifChoose.
     */
    public ImageView ifChooseIV;// 是否选择 当前直播
    private LinearLayout ifChooseLL;// 是否选择 当前直播
    /**
     * Select-all flag. It is copied into every row when toggled, and cleared by each non-empty
     * first page and by each more page that adds rows.
     */
    public boolean ifChoose = false;// 是否选择 当前直播
    /**
     * Next page number to request on pull-up. It is set to 2 after a first page with rows and
     * incremented after each more reply.
     */
    private int page = 1;
    /**
     * Row index taken from the tag of the row's more button. The edit and delete items of the more
     * popup use it to find the row in datas.
     */
    private int position;// 点击更多位置
    private EditText title, price, oPrice, link;// 标题//原价//现价//链接
    private ImageView cover;// 封面
    /**
     * Null when the form is opened for a new product, and the row id when it is opened by edit. It
     * is passed to save_maibei with the form values.
     */
    private String productId;
    private LinearLayout chooseYuanLL;// 选择院
    private PopupWindow chooseYuanPopupWindow;
    private LinearLayout otherLinearLayout;// 其他
    private ListView yuanListView;// 选择院
    private YuanAdapter yuanAdapter;// 选择院
    private TextView yuanNameTV;//
    private LinearLayout searchUnlineLL;// 搜索 today 的
    private EditText inputSearchET;//
    private TextView searchTv;// 搜索
    /**
     * Search text sent with every list request. It stays null until the search button is first
     * pressed.
     */
    private String inputName;// 搜索
    /**
     * Yuan id sent with every list request. It is set only on search, from the adapter's
     * choosePos, and index 0 gives null.
     */
    private String yuanId;// 搜索
    /**
     * Null until the first get_maibei_yuan reply. Entry 0 is always the "all" item with a null id,
     * followed by the server's entries in order.
     */
    private List<YuanBean> yuanDatas;

    /**
     * Puts live_id in the arguments bundle, so onCreate can read it back even when the fragment is
     * recreated by the system.
     */
    public static RelateProductFragment newInstance(String live_id) {
        RelateProductFragment fragment = new RelateProductFragment();
        Bundle b = new Bundle();
        b.putString("live_id", live_id);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            live_id = getArguments().getString("live_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thisView = inflater.inflate(R.layout.fragment_relate_product, container, false);
        return thisView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run first: initData starts a request whose reply reaches the handler,
        // which touches mainListView, ifChooseIV and the no-result views.
        initView();
        initData();
    }

    private void initView() {
        // 增加
        addProductLL = (LinearLayout) thisView.findViewById(R.id.llAdd);
        addProductLL.setOnClickListener(this);
        // 关联
        relateLL = (LinearLayout) thisView.findViewById(R.id.llBtn);
        relateLL.setOnClickListener(this);
        // 没有数据
        noResultLinearLayout = (LinearLayout) thisView.findViewById(R.id.llNoResult);
        noResultTextView = (TextView) thisView.findViewById(R.id.tvTips);
        noResultTextView.setOnClickListener(this);
        // 主域
        mainListView = (PullToRefreshListView) thisView.findViewById(R.id.lvList);
        mainListView.setOnRefreshListener(lvRefresh);
        // The list starts with pull-down only. Pull-up is turned on only after a reply holding 20
        // or more rows.
        mainListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // 是否选择 todat直播
        ifChooseLL = (LinearLayout) thisView.findViewById(R.id.llCurrent);
        ifChooseLL.setOnClickListener(this);
        ifChooseIV = (ImageView) thisView.findViewById(R.id.ivCheckCurrent);
        // 更多 pop
        View contentMoreView = LayoutInflater.from(getActivity()).inflate(R.layout.popuwindow_more_relateproduct_fragment, null, false);
        // A full-screen, focusable popup. The transparent background set next lets outside touches
        // close it together with setOutsideTouchable.
        morePopupWindow = new PopupWindow(contentMoreView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        morePopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        morePopupWindow.setOutsideTouchable(true); // 设置允许在外点击消失
        morePopupWindow.setTouchable(true);
        // 灰 全局
        otherGray = (LinearLayout) contentMoreView.findViewById(R.id.ll_other_more_popuwindow);
        otherGray.setOnClickListener(this);
        // 编辑
        edit = (TextView) contentMoreView.findViewById(R.id.tv_edit_more_popuwindow);
        edit.setOnClickListener(this);
        // 删除
        delete = (TextView) contentMoreView.findViewById(R.id.tv_delete_more_popuwindow);
        delete.setOnClickListener(this);
        // 取消
        cancle = (TextView) contentMoreView.findViewById(R.id.tv_cancle_more_popuwindow);
        cancle.setOnClickListener(this);
        // 新增pop
        View addProductView = LayoutInflater.from(getActivity()).inflate(R.layout.popuwindow_addproduct_relateproduct_fragment, null,
                false);
        addProductPopupWindow = new PopupWindow(addProductView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        addProductPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        addProductPopupWindow.setOutsideTouchable(true); // 设置允许在外点击消失
        addProductPopupWindow.setTouchable(true);
        // 全部
        allLL = (LinearLayout) addProductView.findViewById(R.id.ll_other_relateproduct_fragment);
        allLL.setOnClickListener(this);
        // 标题
        title = (EditText) addProductView.findViewById(R.id.etTitle);
        // 现价
        price = (EditText) addProductView.findViewById(R.id.etPrice);
        // Keeps at most two digits after the dot. For "12.345", posDot is 2 and 6-2-1 = 3 > 2, so
        // the char at index 5 is removed, giving "12.34". Deleting changes the Editable, which
        // fires the watcher again, so a longer tail is cut one char per pass. Text with no dot, or
        // with the dot first, is left as typed.
        price.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable edt) {
                String temp = edt.toString();
                int posDot = temp.indexOf(".");
                if (posDot <= 0)
                    return;
                if (temp.length() - posDot - 1 > 2) {
                    edt.delete(posDot + 3, posDot + 4);
                }
            }

            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }
        });
        // 原价
        oPrice = (EditText) addProductView.findViewById(R.id.etOrignPrice);
        // Same two-decimal limit for the other price field, with identical index arithmetic.
        oPrice.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable edt) {
                String temp = edt.toString();
                int posDot = temp.indexOf(".");
                if (posDot <= 0)
                    return;
                if (temp.length() - posDot - 1 > 2) {
                    edt.delete(posDot + 3, posDot + 4);
                }
            }

            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }
        });
        // 封面
        cover = (ImageView) addProductView.findViewById(R.id.ivCover);
        // Tapping the cover starts the image picker with request code 401.
        cover.setOnClickListener(this);
        // 链接
        link = (EditText) addProductView.findViewById(R.id.etLink);
        // 取消
        cancleLL = (LinearLayout) addProductView.findViewById(R.id.llCancle);
        cancleLL.setOnClickListener(this);
        // 确定
        confirmLL = (LinearLayout) addProductView.findViewById(R.id.llSave);
        confirmLL.setOnClickListener(this);
        // 选择院
        chooseYuanLL = (LinearLayout) thisView.findViewById(R.id.ll_yuan_relateproduct_fragment);
        chooseYuanLL.setOnClickListener(this);
        // 选择院
        searchUnlineLL = (LinearLayout) thisView.findViewById(R.id.ll_searchunline_relateproduct_fragment);
        yuanNameTV = (TextView) thisView.findViewById(R.id.tv_yuanname_relateproduct_fragment);
        inputSearchET = (EditText) thisView.findViewById(R.id.etSearch);
        searchTv = (TextView) thisView.findViewById(R.id.tv_search_relateproduct_fragment);
        searchTv.setOnClickListener(this);
        // 选择院popuwindow
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.popuwindow_choose_yuan_fragment, null, false);
        chooseYuanPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        chooseYuanPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        chooseYuanPopupWindow.setOutsideTouchable(true); // 设置允许在外点击消失
        chooseYuanPopupWindow.setTouchable(true);
        // 其他的
        otherLinearLayout = (LinearLayout) contentView.findViewById(R.id.ll_other_chooseyuan_popuwindow);
        otherLinearLayout.setOnClickListener(this);
        yuanListView = (ListView) contentView.findViewById(R.id.lv_main_chooseyuan_popuwindow);
        // A tap only marks choosePos and shows the name. The list is filtered by that yuan only
        // when search is pressed, because yuanId is read there.
        yuanListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This position is the tapped row of the yuan list and shadows the field that
                // indexes datas.
                yuanAdapter.choosePos = position;
                yuanAdapter.notifyDataSetChanged();
                chooseYuanPopupWindow.dismiss();
                yuanNameTV.setText(yuanDatas.get(position).getCustomer_name());
            }
        });
    }

    private void initData() {
        // Registers the receiver before the first load, so an add broadcast that arrives during
        // loading still triggers a reload.
        initBroadcastReceiver();
        getProduct();// 获取商品
    }

    // 获取商品
    private void getProduct() {
        // Type get_maibei_list tags the reply for the handler. The last argument is the page,
        // always "1" here.
        RetrofitUtils.Request(mContext, CallUtils.get_maibei_list, RetrofitUtils.createApi(CallUtils.get_maibei_list.class).getCall(myglobal.PHPSESSID,
                "get_maibei_list", live_id, myglobal.user.getUserIdx(), "0", yuanId, inputName, "1"), handler);
        // The handler hides this dialog on every reply, whatever the type or state.
        showLoadingDialog();
    }

    // 获取商品
    private void getProductNoLoading() {
        // Used by pull-down. No dialog is shown because the list shows its own refresh header,
        // which the handler stops.
        RetrofitUtils.Request(mContext, CallUtils.get_maibei_list, RetrofitUtils.createApi(CallUtils.get_maibei_list.class).getCall(myglobal.PHPSESSID,
                "get_maibei_list", live_id, myglobal.user.getUserIdx(), "0", yuanId, inputName, "1"), handler);
    }

    // 获取商品_more
    private void getProductMoreNoLoading() {
        // Same course and filters as the first page; only the page number differs.
        RetrofitUtils.Request(mContext, CallUtils.get_maibei_list_more, RetrofitUtils.createApi(CallUtils.get_maibei_list_more.class).getCall(myglobal.PHPSESSID,
                "get_maibei_list", live_id, myglobal.user.getUserIdx(), "0", yuanId, inputName, page + ""), handler);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 401 is the picker request code matched in onActivityResult, which then starts the crop
        // with 402.
        case R.id.ivCover:// 封面
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
            photoPickerIntent.setType("image/*");
            startActivityForResult(photoPickerIntent, 401);
            break;
        case R.id.iv_more_corse_adapter:
            // The tag must be an Integer row index into datas; otherwise the cast fails.
            position = (Integer) v.getTag();
            morePopupWindow.showAtLocation(thisView, Gravity.BOTTOM, 0, 0);
            break;
        case R.id.llAdd:// 增加
            // Clears the form for a new product. A null productId makes the save a create. An
            // empty filePath with no drawable means save finds no cover and asks for one.
            title.setText("");
            price.setText("");
            oPrice.setText("");
            link.setText("");
            cover.setImageDrawable(null);
            productId = null;
            filePath = "";
            addProductPopupWindow.showAtLocation(thisView, Gravity.BOTTOM, 0, 0);
            break;
        case R.id.llBtn:// 关联
            // Joins the ids of chosen rows with a trailing comma, then drops the last char. For
            // chosen ids 5 and 9, "5,9," (length 4) becomes "5,9". With no chosen row, sbLength is
            // 0 and a prompt is shown instead.
            StringBuffer stringBuffer = new StringBuffer();
            int datasLength = datas.size();
            for (int i = 0; i < datasLength; i++) {
                ProductBean productBean = datas.get(i);
                if (productBean.getIfChoose()) {
                    stringBuffer.append(productBean.getId() + ",");
                }
            }
            int sbLength = stringBuffer.length();
            // With no live_id, the ids go back to the calling activity as RELATE_PRODUCTS_ID with
            // RESULT_OK and the activity finishes. Otherwise relateProducts posts them.
            if (MyUtil.isEmpty(live_id)) {// 创建 时进入的，向上面返回 ，
                                          // For 选择产品 only
                if (sbLength > 0) {
                    Intent relateProductIds = new Intent();
                    relateProductIds.putExtra("RELATE_PRODUCTS_ID", stringBuffer.subSequence(0, sbLength - 1).toString());
                    getActivity().setResult(Activity.RESULT_OK, relateProductIds);
                    displayToastShort(getResources().getString(R.string.relate_success_products_activity));
                    getActivity().finish();
                } else {
                    displayToastShort(getResources().getString(R.string.choose_first_select_products_activity));
                }
            } else {// 关联 post
                if (sbLength > 0) {
                    relateProducts(stringBuffer.subSequence(0, sbLength - 1).toString());
                } else {
                    displayToastShort(getResources().getString(R.string.choose_first_select_products_activity));
                }
            }
            break;
        case R.id.llCancle:// 取消
            addProductPopupWindow.dismiss();
            break;
        case R.id.tvTips:// 重新获取
            getProduct();
            break;
        case R.id.ll_other_more_popuwindow:// 取消弹窗
        case R.id.tv_cancle_more_popuwindow:// 取消
            morePopupWindow.dismiss();
            break;
        case R.id.tv_edit_more_popuwindow:// 编辑
            morePopupWindow.dismiss();
            ProductBean bean = datas.get(position);
            // Only rows of type "2" can be edited. The form is filled from the row, productId
            // makes save update that row, and an empty filePath makes save re-encode the image
            // shown in cover unless a new cover is cropped.
            if (("2").equals(bean.getType())) {
                title.setText(bean.getPname() + "");
                price.setText(bean.getPrice() + "");
                oPrice.setText(bean.getOprice() + "");
                link.setText(bean.getLink() + "");
                imageLoader.displayImage(bean.getImg(), cover, ImageLoaderUtil.getDspOptionIconNoLoading());
                productId = bean.getId();
                filePath = "";
                addProductPopupWindow.showAtLocation(thisView, Gravity.BOTTOM, 0, 0);
            } else {
                MyUtil.showToast(getActivity(), getResources().getString(R.string.only_wailian_edit_products_activity));
            }
            break;
        case R.id.tv_delete_more_popuwindow:// 删除
            morePopupWindow.dismiss();
            // Deletes the row at position. On success, the handler shows a toast and reloads the
            // first page.
            RetrofitUtils.Request(mContext, CallUtils.del_maibei, RetrofitUtils.createApi(CallUtils.del_maibei.class).getCall(myglobal.PHPSESSID,
                    "del_maibei", myglobal.user.getUserIdx(), datas.get(position).getId()), handler);
            showLoadingDialog();
            break;
        case R.id.llCurrent:// 是否选择当前todaylive
            // Flips the flag and its icon, then writes the same value into every row, so relate
            // sends either all ids or none until single rows are changed.
            if (ifChoose) {
                ifChoose = false;
                ifChooseIV.setImageDrawable(getResources().getDrawable(R.drawable.me_collect_btn_select_n));
            } else {
                ifChoose = true;
                ifChooseIV.setImageDrawable(getResources().getDrawable(R.drawable.me_collect_btn_select));
            }
            // 显示 是或否
            int length = datas.size();
            for (int i = 0; i < length; i++) {
                datas.get(i).setIfChoose(ifChoose);
            }
            if (productAdapter != null) {
                productAdapter.notifyDataSetChanged();
            }
            break;
        case R.id.llSave:// 保存
            Bitmap roomBitmap = null;
            try {
                // filePath is set after a crop and compress succeed and cleared when the form is
                // opened. Otherwise the cover comes from the drawable already shown, which edit
                // loads from the row's image.
                // Any failure here is swallowed and leaves roomBitmap null.
                if (filePath != "") {
                    roomBitmap = BitmapFactory.decodeFile(filePath);
                } else {
                    BitmapDrawable bd = (BitmapDrawable) cover.getDrawable();
                    roomBitmap = bd.getBitmap();// 获取房间号 封面
                }
            } catch (Exception e) {
            }
            String img = "";
            if (roomBitmap != null) {
                // The bitmap becomes a JPEG data URI in base64 and is then URL-encoded as a whole,
                // so the "+", "/" and "=" of base64 survive the request.
                img = "data:image/jpeg;base64," + MyUtil.Bitmap2StrByBase64(roomBitmap);
            }
            // 特殊字符 转义
            try {
                img = URLEncoder.encode(img, "utf8");// 汉字也进行编码，但是以自己的方式
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // 标题
            String titleText = title.getText().toString();
            String priceText = price.getText().toString();
            String oPriceText = oPrice.getText().toString();
            String linkText = link.getText().toString();
            if (titleText.length() <= 0) {
                displayToastShort(getResources().getString(R.string.title_please_select_products_activity));
                return;
            }
            if (img.length() <= 0) {
                displayToastShort(getResources().getString(R.string.cover_please_select_products_activity));
                return;
            }
            if (linkText.length() <= 0) {
                displayToastShort(getResources().getString(R.string.link_please_select_products_activity));
                return;
            }
            if (!linkText.startsWith("http://") && !linkText.startsWith("https://")) {
                displayToastShort(getResources().getString(R.string.link_rule_please_select_products_activity));
                return;
            }
            RetrofitUtils.Request(mContext, CallUtils.save_maibei, RetrofitUtils.createApi(CallUtils.save_maibei.class).getCall(myglobal.PHPSESSID,
                    "save_maibei", myglobal.user.getUserIdx(), titleText, priceText, oPriceText, linkText, img, productId), handler);
            showLoadingDialog();
            break;
        case R.id.ll_other_chooseyuan_popuwindow:// 弹出框取消
            chooseYuanPopupWindow.dismiss();
            break;
        // 选择院
        case R.id.ll_yuan_relateproduct_fragment:
            // The first click fetches the yuan list, and its reply opens the dropdown. Later
            // clicks reuse the cached yuanDatas without a request.
            if (yuanDatas != null) {// 显示院
                MyUtil.showAsDropDown(chooseYuanPopupWindow, searchUnlineLL, 0, 0);
            } else {// 获取院
                RetrofitUtils.Request(mContext, CallUtils.get_maibei_yuan, RetrofitUtils.createApi(CallUtils.get_maibei_yuan.class).getCall(myglobal.PHPSESSID,
                        "get_maibei_yuan", myglobal.user.getUserIdx()), handler);
                showLoadingDialog();
            }
            break;
        // 全局
        case R.id.ll_other_relateproduct_fragment:
            addProductPopupWindow.dismiss();
            break;
        // 搜索
        case R.id.tv_search_relateproduct_fragment:
            // Captures both filters at search time. With no yuan list loaded, yuanId keeps its
            // earlier value. choosePos 0 picks the "all" entry, whose id is null.
            inputName = inputSearchET.getText().toString();
            if (yuanDatas != null) {
                yuanId = yuanDatas.get(yuanAdapter.choosePos).getId();
            }
            getProduct();// 获取商品
            break;
        default:
            break;
        }
    }

    /**
     * Posts the comma-separated ids for this live. The reply arrives as type maibei_link_do.
     */
    private void relateProducts(String ids) {
        RetrofitUtils.Request(mContext, CallUtils.maibei_link_do, RetrofitUtils.createApi(CallUtils.maibei_link_do.class).getCall(myglobal.PHPSESSID,
                "maibei_link_do", myglobal.user.getUserIdx(), live_id, ids), handler);
        showLoadingDialog();
    }

    // 下拉刷新
    PullToRefreshBase.OnRefreshListener2<ListView> lvRefresh = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
            getProductNoLoading();// 获取 商品
        }

        public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
            getProductMoreNoLoading();// 获取 商品_more
        }
    };
    /**
     * Receives every reply. It always hides the dialog and stops the refresh header first, then
     * reads type and state from the message data. A non-zero state on a first-page request shows
     * the no-result view. Cases run only when CheckHttpReturn returns true, and each one acts only
     * on state 0.
     */
    @SuppressLint("HandlerLeak") public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            hideLoading();
            mainListView.onRefreshComplete();// 刷新 停止
            int type = msg.getData().getInt("type");
            int state = msg.getData().getInt("state");
            if (state != 0) {
                if (type == CallUtils.get_maibei_list) { // 没有商品 显示 没有数据
                    noResultLinearLayout.setVisibility(View.VISIBLE);
                    mainListView.setVisibility(View.GONE);
                }
            }
            setThread_flag(false);
            if (CheckHttpReturn(mContext, state)) {
                switch (type) {
                case CallUtils.del_maibei:// 删除
                    if (state == 0) {
                        displayToastShort(getResources().getString(R.string.delete_success_select_products_activity));
                        getProduct();
                    }
                    break;
                case CallUtils.save_maibei:// 保存
                    // Success closes the form and broadcasts ADD_PRODUCT_ACTION. This fragment's
                    // own receiver gets it and calls getProduct, so the new or edited row appears.
                    if (state == 0) {
                        displayToastShort(getResources().getString(R.string.add_success_select_products_activity));
                        addProductPopupWindow.dismiss();
                        Intent it = new Intent("ADD_PRODUCT_ACTION");
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(it);
                    }
                    break;
                case CallUtils.get_maibei_list:// 商品
                    if (state == 0) {
                        try {
                            // A fresh page starts with nothing selected, so select-all and its
                            // icon are cleared before parsing.
                            ifChoose = false;
                            ifChooseIV.setImageDrawable(getResources().getDrawable(R.drawable.me_collect_btn_select_n));
                            String extraInfo = msg.getData().getString("extraInfo");
                            JSONObject json = new JSONObject(extraInfo);
                            JSONArray array = json.getJSONArray("maibei_list");
                            int length = array.length();
                            // An empty reply hides the list and empties datas, so rows no
                            // longer listed are not sent by a later relate.
                            if (length <= 0) {
                                datas.clear();
                                noResultLinearLayout.setVisibility(View.VISIBLE);
                                mainListView.setVisibility(View.GONE);
                            } else {
                                noResultLinearLayout.setVisibility(View.GONE);
                                mainListView.setVisibility(View.VISIBLE);
                                // datas is replaced, and a new adapter is built on the same list.
                                // Case get_maibei_list_more relies on productAdapter wrapping datas
                                // when it appends and notifies.
                                datas = new ArrayList<>();
                                for (int i = 0; i < length; i++) {
                                    // getString throws a JSONException when a key is missing. The
                                    // catch below then skips the rest of the reply, leaving datas
                                    // partly filled and the old adapter in place.
                                    JSONObject productObject = array.getJSONObject(i);
                                    ProductBean bean = new ProductBean();
                                    bean.setId(productObject.getString("id"));
                                    bean.setPname(productObject.getString("pname"));
                                    bean.setPintro(productObject.getString("pintro"));
                                    bean.setPrice(productObject.getString("price"));
                                    bean.setOprice(productObject.getString("oprice"));
                                    bean.setYuan_id(productObject.getString("yuan_id"));
                                    bean.setImg(productObject.getString("img"));
                                    bean.setLink(productObject.getString("link"));
                                    bean.setIspush(productObject.getString("ispush"));
                                    bean.setUpper(productObject.getString("upper"));
                                    bean.setSort_id(productObject.getString("sort_id"));
                                    bean.setType(productObject.getString("type"));
                                    datas.add(bean);
                                }
                                // A full page of 20 turns on pull-up to load more, and a shorter
                                // one leaves only pull-down. For example, 20 rows give BOTH and 7
                                // rows give PULL_FROM_START.
                                if (length < 20) {// 不足20
                                    mainListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                } else {
                                    mainListView.setMode(PullToRefreshBase.Mode.BOTH);// 分页形式
                                }
                                productAdapter = new ProductAdapter(getActivity(), datas, RelateProductFragment.this);
                                mainListView.setAdapter(productAdapter);
                                // The first page is 1, so the next pull-up asks for page 2.
                                page = 2;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case CallUtils.get_maibei_list_more:// 过来的多页
                    if (state == 0) {
                        try {
                            String extraInfo = msg.getData().getString("extraInfo");
                            JSONObject json = new JSONObject(extraInfo);
                            JSONArray array = json.getJSONArray("maibei_list");
                            int length = array.length();
                            // Rows are appended to the datas the adapter already holds. Keys are
                            // read as in the first-page parse.
                            for (int i = 0; i < length; i++) {
                                JSONObject productObject = array.getJSONObject(i);
                                ProductBean bean = new ProductBean();
                                bean.setId(productObject.getString("id"));
                                bean.setPname(productObject.getString("pname"));
                                bean.setPintro(productObject.getString("pintro"));
                                bean.setPrice(productObject.getString("price"));
                                bean.setOprice(productObject.getString("oprice"));
                                bean.setYuan_id(productObject.getString("yuan_id"));
                                bean.setImg(productObject.getString("img"));
                                bean.setLink(productObject.getString("link"));
                                bean.setIspush(productObject.getString("ispush"));
                                bean.setUpper(productObject.getString("upper"));
                                bean.setSort_id(productObject.getString("sort_id"));
                                bean.setType(productObject.getString("type"));
                                datas.add(bean);
                            }
                            // A more reply of 20 rows keeps pull-up, and a shorter one ends
                            // paging. For example, page 2 with 20 rows sets page to 3, while page
                            // 2 with 5 rows turns pull-up off.
                            if (length < 20) {// 不足20
                                mainListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            } else {
                                mainListView.setMode(PullToRefreshBase.Mode.BOTH);// 分页形式
                            }
                            // An empty extra page leaves the select-all flag and icon as they
                            // were.
                            if (length > 0) {
                                ifChoose = false;
                                ifChooseIV.setImageDrawable(getResources().getDrawable(R.drawable.me_collect_btn_select_n));
                            }
                            // Reached only after pull-up, which is enabled only after a type
                            // get_maibei_list reply built productAdapter.
                            productAdapter.notifyDataSetChanged();
                            // page advances even when this page came back with fewer than 20 rows.
                            // In that case pull-up is already off, so it is not used.
                            page++;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case CallUtils.maibei_link_do:// 关联商品
                    if (state == 0) {
                        // After relating, the first page is reloaded, and RELATE_PRODUCT_ACTION is
                        // broadcast for any other local listeners.
                        getProduct();// 获取商品 （刷新）
                        Intent it = new Intent(RELATE_PRODUCT_ACTION);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(it);
                        displayToastShort(getResources().getString(R.string.relate_success_products_activity));
                    }
                    break;
                case CallUtils.get_maibei_yuan:// 院
                    if (state == 0) {
                        try {
                            String extraInfo = msg.getData().getString("extraInfo");
                            JSONObject json = new JSONObject(extraInfo);
                            // The list is rebuilt with an "all" entry first, with null id and
                            // type. For a reply with 3 yuan, yuanDatas holds 4 entries and index 0
                            // filters by nothing.
                            yuanDatas = new ArrayList<>();
                            YuanBean firstBean = new YuanBean();
                            firstBean.setCustomer_name(getResources().getString(R.string.all_products_activity));
                            firstBean.setId(null);
                            firstBean.setType(null);
                            yuanDatas.add(firstBean);
                            JSONArray array = json.getJSONArray("maibei_yuan");
                            int length = array.length();
                            for (int i = 0; i < length; i++) {
                                YuanBean bean = new YuanBean();
                                JSONObject beanObj = array.getJSONObject(i);
                                bean.setCustomer_name(beanObj.getString("customer_name"));
                                bean.setId(beanObj.getString("id"));
                                bean.setType(beanObj.getString("type"));
                                yuanDatas.add(bean);
                            }
                            // A new adapter replaces any earlier one. The dropdown opens below
                            // searchUnlineLL once the list is set.
                            yuanAdapter = new YuanAdapter(getActivity(), yuanDatas);
                            yuanListView.setAdapter(yuanAdapter);
                            MyUtil.showAsDropDown(chooseYuanPopupWindow, searchUnlineLL, 0, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
                }
            }
        }

    };

    // 保存图片
    private File mDestFile = null;
    /**
     * An empty value means no new cover was cropped, so save encodes the drawable already in
     * cover. It is set only after a crop whose compress returns true.
     */
    private String filePath = "";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a cancelled pick or crop, leaves the form unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case 401:
                try {
                    // Copies the picked content into the cache file, then starts a square crop
                    // that writes back to the same path. Any failure here is swallowed and no crop
                    // starts.
                    createNewDstFile();
                    InputStream inputStream = getActivity().getContentResolver().openInputStream(data.getData());
                    FileOutputStream fileOutputStream = new FileOutputStream(mDestFile);
                    ImageUtil.copyStream(inputStream, fileOutputStream);
                    fileOutputStream.close();
                    inputStream.close();
                    startCropImage(mDestFile.getPath(), mDestFile.getPath(), true);
                } catch (Exception e) {
                }
                break;
            case 402:
                // CropImage returns the result path in "image-path". A null path or a missing file
                // leaves filePath and the cover unchanged.
                final String path = data.getStringExtra("image-path");
                if (path == null) {
                    return;
                }
                File file = new File(path);
                if (file.exists()) {
                    boolean ret = compressImage(file);
                    if (ret) {
                        filePath = path;
                        cover.setImageDrawable(Drawable.createFromPath(file.getAbsolutePath()));
                    }
                }
                break;
            default:
                break;
            }
        }
    }

    public void createNewDstFile() {
        // Always the same name under MyGlobal.cache_path, for example room_portrait.jpg in that
        // directory.
        mDestFile = new File(MyGlobal.cache_path, TEMP_FILE_NAME + TEMP_FILE_EXT);
    }

    /**
     * isLogo picks the aspect ratio: true gives 1:1 and false gives 2:1. This fragment only passes
     * true, and the result comes back as request 402.
     */
    private void startCropImage(String srcFile, String destFile, boolean isLogo) {
        Intent intent = new Intent(getActivity(), CropImage.class);
        intent.putExtra("image-path", srcFile);
        intent.putExtra("dest-path", destFile);
        intent.putExtra("scale", true);
        // Here is size scale, set the cropped picture's width and hight
        if (isLogo) {
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        } else {
            intent.putExtra("aspectX", 2);
            intent.putExtra("aspectY", 1);
        }
        startActivityForResult(intent, 402);
    }

    // 压缩图片
    private boolean compressImage(File imgFile) {
        boolean ret = false;
        if (imgFile != null) {
            // The long KB count, rounded down by integer division, is converted to an int through
            // its decimal string.
            int file_size = Integer.parseInt(String.valueOf(imgFile.length() / 1024));
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getPath(), options);
            int quality;
            if (300 >= file_size) {
                quality = 100;
            } else if ((30 * 1000) / file_size == 0) {
                quality = 1;
            } else {
                quality = (30 * 1000) / file_size;
            }
            if (quality < 100) {
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(imgFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (out != null)
                            out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
            }
            ret = true;
        }
        return ret;
    }
    // 广播 数据更新
    private MyBroadcastReceiver myReceiver;// 广播接收者

    /**
     * Both actions lead to the same reload. ADD_PRODUCT_ACTION is also sent by this fragment's own
     * successful save.
     */
    private void initBroadcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("ADD_PRODUCT_ACTION");// 新增
        myIntentFilter.addAction("UN_RELATE_PRODUCT_ACTION");// 取消 关联
        myReceiver = new MyBroadcastReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(myReceiver, myIntentFilter);
    }

    /**
     * Reloads the first page, with the loading dialog, for either action in the filter. Intents
     * with a null action are ignored.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equals("ADD_PRODUCT_ACTION")) {
                    getProduct();
                } else if (intent.getAction().equals("UN_RELATE_PRODUCT_ACTION")) {
                    getProduct();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that initData registered, so broadcasts no longer reach this
        // fragment after it is destroyed.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(myReceiver);
    }
}
