/*
 * Lists the products (maibei) linked to one live session, given by live_id, and lets the user
 * unlink a checked subset, filter the list by a yuan entry and a name, delete products, and add or
 * edit link products through a popup form with a picked, cropped and compressed cover image. Each
 * action sends a Retrofit request tagged with a CallUtils request code. The single handler picks
 * the reply by that code and updates the shared state: datas, page, the select-all flag, yuanDatas
 * and the popups. initView must run before initData, because the first reply already touches the
 * views. Local broadcasts link this screen to others: ADD_PRODUCT_ACTION and RELATE_PRODUCT_ACTION
 * trigger a reload, and a successful unlink sends UN_RELATE_PRODUCT_ACTION.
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
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.star.livecloud.R;
import com.star.livecloud.adapter.ProductUnAdapter;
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
 * One onClick handles, by view id, the fragment's own views, all three popups and the row buttons
 * that ProductUnAdapter receives this fragment for. It relies on mContext, myglobal and
 * imageLoader from MyBaseFragment.
 */
public class UnRelateProductFragment extends MyBaseFragment implements View.OnClickListener {

    /**
     * Sent as a local broadcast after a successful unlink, so that other listening screens can
     * reload.
     */
    public static final String UN_RELATE_PRODUCT_ACTION = "UN_RELATE_PRODUCT_ACTION";

    /**
     * Root view kept from onCreateView. initView looks up every fragment widget in it, and all
     * popups use it as their anchor.
     */
    private View thisView;
    private TextView noResultTextView, edit, delete, cancle, yuanNameTV, searchTv;
    private PullToRefreshListView mainListView;
    private ProductUnAdapter productAdapter;
    private ListView yuanListView;
    private YuanAdapter yuanAdapter;
    private LinearLayout unRelateLL, noResultLinearLayout, ifChooseLL, otherGray, addProductLL, allLL
            , otherLinearLayout, chooseYuanLL, searchUnlineLL;
    private LinearLayout cancleLL, confirmLL;
    private PopupWindow morePopupWindow, chooseYuanPopupWindow;
    public ImageView ifChooseIV;
    private EditText title, price, oPrice, link, inputSearchET;
    private ImageView cover;
    private PopupWindow addProductPopupWindow;

    /**
     * An empty live_id means there is no session yet. The empty state is shown, no list request is
     * made, and broadcasts are ignored.
     */
    String live_id;

    /**
     * Backs the product adapter. A full reload that returns items replaces this list and builds a
     * new adapter; a load-more appends to it. position indexes into it.
     */
    private List<ProductBean> datas = new ArrayList<>();
    /**
     * State of the select-all toggle. It is reset to false after each non-empty reload and after
     * each non-empty appended page.
     */
    public boolean ifChoose = false;
    /**
     * position is the row whose more button was last tapped, and edit and delete use it. page is
     * the next page that load-more asks for: a full reload with items sets it to 2, and each
     * load-more reply adds one, so the requests go "2", "3" and so on.
     */
    private int position, page = 1;
    /**
     * Stays null until the first get_maibei_yuan reply. Index 0 is then a local "all" entry whose
     * id is null.
     */
    private List<YuanBean> yuanDatas;
    /**
     * Filters sent with every list request. They change only when the search button is tapped;
     * picking an entry in the popup only moves the adapter's choosePos and the label.
     */
    private String yuanId, inputName;

    /**
     * Null while adding a product. Holds the edited product's id while editing. It is sent as the
     * last save_maibei argument.
     */
    private String productId;
    /**
     * Name and extension of the single cache file that each picked image is copied into and then
     * cropped in place.
     */
    public static final String TEMP_FILE_NAME = "room_portrait";
    public static final String TEMP_FILE_EXT = ".jpg";
    private File mDestFile = null;
    /**
     * Path of the last compressed crop. While it is empty, save encodes whatever drawable the
     * cover view shows, for example the image loaded for an edit.
     */
    private String filePath = "";

    /**
     * Puts live_id into the arguments Bundle, so it survives fragment recreation; onCreate reads
     * it back.
     */
    public static UnRelateProductFragment newInstance(String live_id) {
        UnRelateProductFragment fragment = new UnRelateProductFragment();
        Bundle b = new Bundle();
        b.putString("live_id", live_id);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            live_id = getArguments().getString("live_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view itself.
        thisView = inflater.inflate(R.layout.fragment_un_relate_product, container, false);
        return thisView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView fills the view fields that initData and every handler reply use, so it has to
        // come first.
        initView();
        initData();
    }

    private void initView() {
        addProductLL = (LinearLayout) thisView.findViewById(R.id.llAdd);
        addProductLL.setOnClickListener(this);

        noResultLinearLayout = (LinearLayout) thisView.findViewById(R.id.llNoResult);
        noResultTextView = (TextView) thisView.findViewById(R.id.tvTips);
        // Without a session the tip shows a "create first" prompt and is not clickable. With one,
        // tapping the tip retries getProduct.
        if (MyUtil.isEmpty(live_id)) {
            noResultTextView.setText(getResources().getString(R.string.create_first_select_products_activity));
        } else {
            noResultTextView.setOnClickListener(this);
        }

        unRelateLL = (LinearLayout) thisView.findViewById(R.id.llBtn);
        unRelateLL.setOnClickListener(this);

        mainListView = (PullToRefreshListView) thisView.findViewById(R.id.lvList);
        mainListView.setOnRefreshListener(lvRefresh);
        // Starts with pull-down only. The handler enables pull-up once a page returns 20 or more
        // items.
        mainListView.setMode(Mode.PULL_FROM_START);

        ifChooseLL = (LinearLayout) thisView.findViewById(R.id.llCurrent);
        ifChooseLL.setOnClickListener(this);
        ifChooseIV = (ImageView) thisView.findViewById(R.id.ivCheckCurrent);
        // Row action popup (edit, delete, cancel). It fills the screen, so tapping its gray outer
        // layout is the usual way to close it.
        View contentMoreView = LayoutInflater.from(getActivity()).inflate(
                R.layout.popuwindow_more_relateproduct_fragment, null, false);
        morePopupWindow = new PopupWindow(contentMoreView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        // The transparent background drawable, together with outside-touchable, lets the popup
        // close on outside touches and on back.
        morePopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        morePopupWindow.setOutsideTouchable(true);
        morePopupWindow.setTouchable(true);
        otherGray = (LinearLayout) contentMoreView.findViewById(R.id.ll_other_more_popuwindow);
        otherGray.setOnClickListener(this);
        edit = (TextView) contentMoreView
                .findViewById(R.id.tv_edit_more_popuwindow);
        edit.setOnClickListener(this);
        delete = (TextView) contentMoreView
                .findViewById(R.id.tv_delete_more_popuwindow);
        delete.setOnClickListener(this);
        cancle = (TextView) contentMoreView
                .findViewById(R.id.tv_cancle_more_popuwindow);
        cancle.setOnClickListener(this);

        // Add and edit form popup. The same form serves both, and productId decides which one save
        // performs.
        View addProductView = LayoutInflater.from(getActivity()).inflate(
                R.layout.popuwindow_addproduct_relateproduct_fragment, null, false);
        addProductPopupWindow = new PopupWindow(addProductView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        addProductPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        addProductPopupWindow.setOutsideTouchable(true);
        addProductPopupWindow.setTouchable(true);
        allLL = (LinearLayout) addProductView.findViewById(R.id.ll_other_relateproduct_fragment);
        allLL.setOnClickListener(this);
        title = (EditText) addProductView.findViewById(R.id.etTitle);
        price = (EditText) addProductView.findViewById(R.id.etPrice);
        price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            // Keeps at most two digits after the decimal point
            @Override
            public void afterTextChanged(Editable edt) {
                String temp = edt.toString();
                int posDot = temp.indexOf(".");
                // A return when there is no dot, or when the dot is the first character. Otherwise
                // only the character at posDot + 3, the third decimal, is removed. The delete
                // fires this watcher again, so longer tails shrink one character per pass:
                // "1.2345" becomes "1.235" and then "1.23".
                if (posDot <= 0) return;
                if (temp.length() - posDot - 1 > 2) {
                    edt.delete(posDot + 3, posDot + 4);
                }
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

        });
        oPrice = (EditText) addProductView.findViewById(R.id.etOrignPrice);
        oPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            // Keeps at most two digits after the decimal point
            @Override
            public void afterTextChanged(Editable edt) {
                String temp = edt.toString();
                int posDot = temp.indexOf(".");
                // Same trimming as the price field: "9.999" becomes "9.99", while ".123" is left
                // alone because its dot is at index 0.
                if (posDot <= 0) return;
                if (temp.length() - posDot - 1 > 2) {
                    edt.delete(posDot + 3, posDot + 4);
                }
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

        });
        cover = (ImageView) addProductView.findViewById(R.id.ivCover);
        cover.setOnClickListener(this);
        link = (EditText) addProductView.findViewById(R.id.etLink);
        cancleLL = (LinearLayout) addProductView.findViewById(R.id.llCancle);
        cancleLL.setOnClickListener(this);
        confirmLL = (LinearLayout) addProductView.findViewById(R.id.llSave);
        confirmLL.setOnClickListener(this);

        // The filter row opens the yuan popup. searchUnlineLL is the view the popup drops down
        // under.
        chooseYuanLL = (LinearLayout) thisView.findViewById(R.id.ll_yuan_relateproduct_fragment);
        chooseYuanLL.setOnClickListener(this);
        searchUnlineLL = (LinearLayout) thisView.findViewById(R.id.ll_searchunline_relateproduct_fragment);
        yuanNameTV = (TextView) thisView.findViewById(R.id.tv_yuanname_relateproduct_fragment);
        inputSearchET = (EditText) thisView.findViewById(R.id.etSearch);
        searchTv = (TextView) thisView.findViewById(R.id.tv_search_relateproduct_fragment);
        searchTv.setOnClickListener(this);

        View contentView = LayoutInflater.from(getActivity()).inflate(
                R.layout.popuwindow_choose_yuan_fragment, null, false);
        chooseYuanPopupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        chooseYuanPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        chooseYuanPopupWindow.setOutsideTouchable(true);
        chooseYuanPopupWindow.setTouchable(true);
        otherLinearLayout = (LinearLayout) contentView.findViewById(R.id.ll_other_chooseyuan_popuwindow);
        otherLinearLayout.setOnClickListener(this);
        yuanListView = (ListView) contentView.findViewById(R.id.lv_main_chooseyuan_popuwindow);
        // Picking an entry only marks it and shows its name. yuanId is read from choosePos when
        // search is tapped.
        yuanListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                yuanAdapter.choosePos = position;
                yuanAdapter.notifyDataSetChanged();
                chooseYuanPopupWindow.dismiss();
                // The adapter was built on yuanDatas, so the clicked position indexes the same
                // list.
                yuanNameTV.setText(yuanDatas.get(position).getCustomer_name());
            }
        });
    }

    private void initData() {
        // The receiver is registered even without a session, and onReceive then ignores
        // broadcasts.
        initBroadcastReceiver();
        if (MyUtil.isEmpty(live_id)) {
            noResultLinearLayout.setVisibility(View.VISIBLE);
            mainListView.setVisibility(View.GONE);
        } else {
            getProduct();
        }
    }

    /**
     * Full reload with a loading dialog. It is used for the first load, retry taps, search, and
     * after delete, unlink or a broadcast. Its reply replaces datas and sets page to 2.
     */
    private void getProduct() {
        CallUtils.get_maibei_list get_maibei_list = RetrofitUtils.createApi(CallUtils.get_maibei_list.class);
        // Request code get_maibei_list is a full reload of page 1 using the current yuan and name
        // filters. The handler's case get_maibei_list must keep the same code.
        RetrofitUtils.Request(mContext, CallUtils.get_maibei_list,
                get_maibei_list.getCall(myglobal.PHPSESSID, "get_maibei_list", live_id
                        , myglobal.user.getUserIdx(), "1", yuanId, inputName, "1"), handler);
        showLoadingDialog();
    }

    /**
     * Same request as getProduct but without the dialog. Pull-down uses it because the list shows
     * its own indicator, which the handler stops with onRefreshComplete.
     */
    private void getProductNoLoading() {
        CallUtils.get_maibei_list get_maibei_list = RetrofitUtils.createApi(CallUtils.get_maibei_list.class);
        RetrofitUtils.Request(mContext, CallUtils.get_maibei_list,
                get_maibei_list.getCall(myglobal.PHPSESSID, "get_maibei_list", live_id
                        , myglobal.user.getUserIdx(), "1", yuanId, inputName, "1"), handler);
    }

    /**
     * Asks for the page after the ones already loaded, with the same filters. It can only run from
     * pull-up, which is enabled only after a page of 20 or more items.
     */
    private void getProductMoreNoLoading() {
        CallUtils.get_maibei_list_more get_maibei_list_more = RetrofitUtils.createApi(CallUtils.get_maibei_list_more.class);
        // Request code get_maibei_list_more appends the page in `page`. The handler advances
        // `page` after each result.
        RetrofitUtils.Request(mContext, CallUtils.get_maibei_list_more,
                get_maibei_list_more.getCall(myglobal.PHPSESSID, "get_maibei_list", live_id
                        , myglobal.user.getUserIdx(), "1", yuanId, inputName, "" + page), handler);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivCover:
                // Request code 401 sends the picked image to the matching case in
                // onActivityResult.
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");
                startActivityForResult(photoPickerIntent, 401);
                break;
            case R.id.iv_more_corse_adapter:
                // The row view's tag must hold an Integer row index, otherwise this unboxing cast
                // fails.
                position = (int) v.getTag();
                morePopupWindow.showAtLocation(thisView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.llAdd:
                // Clears the form, productId and filePath, so the next save creates a new product
                // instead of overwriting the last one edited.
                title.setText("");
                price.setText("");
                oPrice.setText("");
                link.setText("");
                cover.setImageDrawable(null);
                productId = null;
                filePath = "";
                addProductPopupWindow.showAtLocation(thisView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.llBtn:
                // Joins the ids of the checked rows, each followed by a comma, and then cuts the
                // last comma. Ids 5 and 9 give "5,9," and then "5,9". When nothing is checked,
                // only a toast appears.
                StringBuffer stringBuffer = new StringBuffer();
                int datasLength = datas.size();
                for (int i = 0; i < datasLength; i++) {
                    ProductBean productBean = datas.get(i);
                    if (productBean.getIfChoose()) {
                        stringBuffer.append(productBean.getId() + ",");
                    }
                }
                int sbLength = stringBuffer.length();
                if (sbLength > 0) {
                    unRelateProducts(stringBuffer.subSequence(0, sbLength - 1).toString());
                } else {
                    displayToastShort(getResources().getString(R.string.choose_first_select_products_activity));
                }
                break;
            case R.id.llCancle:
                addProductPopupWindow.dismiss();
                break;
            case R.id.llCurrent:
                // Flips select-all and then applies the new value to every loaded row, checked or
                // not.
                if (ifChoose) {
                    ifChoose = false;
                    ifChooseIV.setImageDrawable(getResources().getDrawable(R.drawable.me_collect_btn_select_n));
                } else {
                    ifChoose = true;
                    ifChooseIV.setImageDrawable(getResources().getDrawable(R.drawable.me_collect_btn_select));
                }
                int length = datas.size();
                for (int i = 0; i < length; i++) {
                    datas.get(i).setIfChoose(ifChoose);
                }
                if (productAdapter != null) {
                    productAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.llSave:
                // The cover comes from the compressed file when one was picked, and otherwise from
                // the cover view's drawable. A missing or non-bitmap drawable throws, the
                // exception is caught, and the bitmap stays null.
                Bitmap roomBitmap = null;
                try {
                    if (filePath != "") {
                        roomBitmap = BitmapFactory.decodeFile(filePath);
                    } else {
                        roomBitmap = ((BitmapDrawable) cover.getDrawable()).getBitmap();
                    }
                } catch (Exception e) {
                }

                // The image is sent as a base64 JPEG data URI and then URL-encoded. With no bitmap
                // it stays empty and fails the cover check below.
                String img = "";
                if (roomBitmap != null) {
                    img = "data:image/jpeg;base64," + MyUtil.Bitmap2StrByBase64(roomBitmap);
                }
                try {
                    img = URLEncoder.encode(img, "utf8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String titleText = title.getText().toString();
                String priceText = price.getText().toString();
                String oPriceText = oPrice.getText().toString();
                String linkText = link.getText().toString();
                // The checks run in order (title, cover, link present, link scheme), and each one
                // returns from onClick with a toast before any request. The prices are not
                // checked.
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
                if (!(linkText.startsWith("http://") || linkText.startsWith("https://"))) {
                    displayToastShort(getResources().getString(R.string.link_rule_please_select_products_activity));
                    return;
                }
                // productId is null for a new product and set for an edit. The reply is handled by
                // case save_maibei.
                CallUtils.save_maibei save_maibei = RetrofitUtils.createApi(CallUtils.save_maibei.class);
                RetrofitUtils.Request(mContext, CallUtils.save_maibei,
                        save_maibei.getCall(myglobal.PHPSESSID, "save_maibei",
                                myglobal.user.getUserIdx(), titleText, priceText, oPriceText, linkText, img, productId), handler);
                showLoadingDialog();
                break;
            case R.id.ll_other_chooseyuan_popuwindow:
                chooseYuanPopupWindow.dismiss();
                break;
            case R.id.ll_other_more_popuwindow:
                morePopupWindow.dismiss();
                break;
            case R.id.ll_other_relateproduct_fragment:
                addProductPopupWindow.dismiss();
                break;
            case R.id.ll_yuan_relateproduct_fragment:
                // yuanDatas stays null until request get_maibei_yuan succeeds. Until then each tap
                // fetches it.
                if (yuanDatas != null) {
                    // Opens the popup once the list is loaded. On the first tap, the
                    // get_maibei_yuan reply builds the list and opens the popup itself.
                    MyUtil.showAsDropDown(chooseYuanPopupWindow, searchUnlineLL, 0, 0);
                } else {
                    CallUtils.get_maibei_yuan get_maibei_yuan = RetrofitUtils.createApi(CallUtils.get_maibei_yuan.class);
                    RetrofitUtils.Request(mContext, CallUtils.get_maibei_yuan, get_maibei_yuan.getCall(
                            myglobal.PHPSESSID, "get_maibei_yuan", myglobal.user.getUserIdx()), handler);
                    showLoadingDialog();
                }
                break;
            case R.id.tvTips:
                getProduct();
                break;
            case R.id.tv_cancle_more_popuwindow:
                morePopupWindow.dismiss();
                break;
            // Deletes the row chosen by the last more tap. A successful reply shows a toast and
            // reloads the list.
            case R.id.tv_delete_more_popuwindow:
                morePopupWindow.dismiss();
                CallUtils.del_maibei del_maibei = RetrofitUtils.createApi(CallUtils.del_maibei.class);
                RetrofitUtils.Request(mContext, CallUtils.del_maibei,
                        del_maibei.getCall(myglobal.PHPSESSID, "del_maibei",
                                myglobal.user.getUserIdx(), datas.get(position).getId()), handler);
                showLoadingDialog();
                break;
            case R.id.tv_edit_more_popuwindow:
                morePopupWindow.dismiss();
                ProductBean bean = datas.get(position);
                // Only type "2" products can be edited. The form is filled from the row and the
                // cover is loaded from its image URL.
                if ("2".equals(bean.getType())) {
                    title.setText("" + bean.getPname());
                    price.setText("" + bean.getPrice());
                    oPrice.setText("" + bean.getOprice());
                    link.setText("" + bean.getLink());
                    imageLoader.displayImage(bean.getImg(), cover, ImageLoaderUtil.getDspOptionIconNoLoading());
                    productId = bean.getId();
                    // Cleared so that save re-encodes the loaded cover unless a new image is
                    // picked.
                    filePath = "";
                    addProductPopupWindow.showAtLocation(thisView, Gravity.BOTTOM, 0, 0);
                } else {
                    MyUtil.showToast(getActivity(), getResources().getString(R.string.only_wailian_edit_products_activity));
                }
                break;
            case R.id.tv_search_relateproduct_fragment:
                // Until the yuan list has been loaded, yuanId keeps its old value, which is null
                // at first. Choosing entry 0 ("all") also sends null.
                inputName = inputSearchET.getText().toString();
                if (yuanDatas != null) {
                    yuanId = yuanDatas.get(yuanAdapter.choosePos).getId();
                }
                getProduct();
                break;
            default:
                break;
        }
    }



    /**
     * Pull-down reloads page 1; pull-up appends the next page.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> lvRefresh = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            getProductNoLoading();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            getProductMoreNoLoading();
        }
    };


    /**
     * Created on the main thread, so every reply and UI update runs there. Each message first
     * hides the dialog and stops any pull indicator, then reads the request code and state from
     * its data bundle.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideLoading();
            mainListView.onRefreshComplete();
            int type = msg.getData().getInt("type");
            int state = msg.getData().getInt("state");
            // A failed reload (code get_maibei_list) always falls back to the empty state.
            if (state != 0) {
                if (type == CallUtils.get_maibei_list) {
                    noResultLinearLayout.setVisibility(View.VISIBLE);
                    mainListView.setVisibility(View.GONE);
                }
            }

            setThread_flag(false);
            // Replies are only handled when the base class's CheckHttpReturn accepts the state.
            if (CheckHttpReturn(mContext, state)) {
                switch (type) {
                    case CallUtils.get_maibei_list:
                        if (state == 0) {
                            try {
                                // The select-all flag and its icon are reset for the newly loaded
                                // rows.
                                ifChoose = false;
                                ifChooseIV.setImageDrawable(getResources().getDrawable(R.drawable.me_collect_btn_select_n));
                                JSONObject object = new JSONObject(msg.getData().getString("extraInfo"));
                                JSONArray array = object.getJSONArray("maibei_list");
                                int length = array.length();
                                // An empty result shows the empty state and hides the list.
                                if (length <= 0) {
                                    datas.clear();
                                    noResultLinearLayout.setVisibility(View.VISIBLE);
                                    mainListView.setVisibility(View.GONE);
                                } else {
                                    noResultLinearLayout.setVisibility(View.GONE);
                                    mainListView.setVisibility(View.VISIBLE);
                                    // A new list and a new adapter replace the old ones, so a
                                    // position from an earlier more tap now indexes the new rows.
                                    datas = new ArrayList<>();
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
                                    // A page of fewer than 20 items is treated as the last one and
                                    // pull-up is turned off. A page of 20 or more turns pull-up on
                                    // for the next page.
                                    if (length < 20) {
                                        mainListView.setMode(Mode.PULL_FROM_START);
                                    } else {
                                        mainListView.setMode(Mode.BOTH);
                                    }
                                    productAdapter = new ProductUnAdapter(getActivity(), datas, UnRelateProductFragment.this);
                                    mainListView.setAdapter(productAdapter);
                                    // Page 1 has just been loaded, so load-more starts at page 2.
                                    page = 2;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    // productAdapter already exists here, because pull-up is only enabled after a
                    // non-empty full reload has created it.
                    case CallUtils.get_maibei_list_more:
                        if (state == 0) {
                            try {
                                JSONObject object = new JSONObject(msg.getData().getString("extraInfo"));
                                JSONArray array = object.getJSONArray("maibei_list");
                                int length = array.length();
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
                                if (length < 20) {
                                    mainListView.setMode(Mode.PULL_FROM_START);
                                } else {
                                    mainListView.setMode(Mode.BOTH);
                                }
                                // The new rows were not part of any earlier select-all, so the
                                // flag is cleared.
                                if (length > 0) {
                                    ifChoose = false;
                                    ifChooseIV.setImageDrawable(getResources().getDrawable(R.drawable.me_collect_btn_select_n));
                                }
                                productAdapter.notifyDataSetChanged();
                                // Advances even when the page came back empty. For example, page 2
                                // with 20 items leads to a request for page 3.
                                page++;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case CallUtils.del_maibei:
                        if (state == 0) {
                            displayToastShort(getResources().getString(R.string.delete_success_select_products_activity));
                            getProduct();
                        }
                        break;
                    // This fragment's own receiver also gets ADD_PRODUCT_ACTION, and that is what
                    // reloads this list after a save (when live_id is set).
                    case CallUtils.save_maibei:
                        if (state == 0) {
                            displayToastShort(getResources().getString(R.string.add_success_select_products_activity));
                            addProductPopupWindow.dismiss();
                            Intent it = new Intent("ADD_PRODUCT_ACTION");
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(it);
                        }
                        break;
                    // Reloads this list and tells other screens that products were unlinked.
                    case CallUtils.maibei_link_cancel:
                        if (state == 0) {
                            getProduct();
                            Intent it = new Intent(UN_RELATE_PRODUCT_ACTION);
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(it);
                            displayToastShort(getResources().getString(R.string.cancle_relate_success_products_activity));
                        }
                        break;
                    // Builds the yuan list with the local "all" entry first, whose id and type are
                    // null, followed by the server entries. It then sets the adapter and opens the
                    // popup.
                    case CallUtils.get_maibei_yuan:
                        if (state == 0) {
                            try {
                                JSONObject object = new JSONObject(msg.getData().getString("extraInfo"));
                                yuanDatas = new ArrayList<>();
                                YuanBean firstBean = new YuanBean();
                                firstBean.setCustomer_name(getResources().getString(R.string.all_products_activity));
                                firstBean.setId(null);
                                firstBean.setType(null);
                                yuanDatas.add(firstBean);
                                JSONArray array = object.getJSONArray("maibei_yuan");
                                int length = array.length();
                                for (int i = 0; i < length; i++) {
                                    YuanBean bean = new YuanBean();
                                    JSONObject beanObj = array.getJSONObject(i);
                                    bean.setCustomer_name(beanObj.getString("customer_name"));
                                    bean.setId(beanObj.getString("id"));
                                    bean.setType(beanObj.getString("type"));
                                    yuanDatas.add(bean);
                                }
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

    /**
     * ids is the comma-joined list from the llBtn case. The reply is handled by case
     * maibei_link_cancel.
     */
    private void unRelateProducts(String ids) {
        CallUtils.maibei_link_cancel maibei_link_cancel = RetrofitUtils.createApi(CallUtils.maibei_link_cancel.class);
        RetrofitUtils.Request(mContext, CallUtils.maibei_link_cancel,
                maibei_link_cancel.getCall(myglobal.PHPSESSID, "maibei_link_cancel",
                        myglobal.user.getUserIdx(), live_id, ids), handler);
        showLoadingDialog();
    }

    /**
     * Registered in initBroadcastReceiver for the two actions checked below, and unregistered in
     * onDestroy.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Guards against broadcasts without an action before the equals calls. Without a
            // live_id (a course still being created) there is no list to reload, as in initData.
            if (intent == null || intent.getAction() == null || MyUtil.isEmpty(live_id)) {
                return;
            }
            // Both actions lead to the same full reload with a dialog.
            if (intent.getAction().equals("ADD_PRODUCT_ACTION")) {
                getProduct();
            } else if (intent.getAction().equals("RELATE_PRODUCT_ACTION")) {
                getProduct();
            }
        }
    }


    /**
     * Pick and crop chain: 401 copies the picked image into the cache file and starts cropping,
     * and 402 compresses the crop and shows it as the cover. Results other than RESULT_OK are
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Picked image: copy it to the cache file, then crop it
                case 401:
                    try {
                        // The file name is fixed, so each pick overwrites the previous temporary
                        // image.
                        createNewDstFile();
                        InputStream inputStream = getActivity().getContentResolver().openInputStream(data.getData());
                        FileOutputStream fileOutputStream = new FileOutputStream(mDestFile);
                        ImageUtil.copyStream(inputStream, fileOutputStream);
                        fileOutputStream.close();
                        inputStream.close();
                        // Source and destination are the same file, and isLogo true asks for a 1:1
                        // crop.
                        startCropImage(mDestFile.getPath(), mDestFile.getPath(), true);
                    } catch (Exception e) {
                    }
                    break;
                // Cropped image: compress it and show it as the cover
                case 402:
                    // The crop activity returns the path of its result in the "image-path" extra.
                    String path = data.getStringExtra("image-path");
                    if (path == null)
                        return;
                    File file = new File(path);
                    if (file.exists()) {
                        // filePath and the cover change only when compression reports success.
                        if (compressImage(file)) {
                            filePath = path;
                            cover.setImageDrawable(Drawable.createFromPath(file.getAbsolutePath()));
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Always the same path under MyGlobal.cache_path, built from the two name constants.
     */
    public void createNewDstFile() {
        mDestFile = new File(MyGlobal.cache_path, TEMP_FILE_NAME + TEMP_FILE_EXT);
    }

    /**
     * Passes the paths and the aspect ratio to CropImage, 1:1 when isLogo is true and 2:1
     * otherwise. The result comes back as request 402.
     */
    private void startCropImage(String srcFile, String destFile, boolean isLogo) {
        Intent intent = new Intent(getActivity(), CropImage.class);
        intent.putExtra("image-path", srcFile);
        intent.putExtra("dest-path", destFile);
        intent.putExtra("scale", true);
        if (isLogo) {
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        } else {
            intent.putExtra("aspectX", 2);
            intent.putExtra("aspectY", 1);
        }
        startActivityForResult(intent, 402);
    }

    // Re-encodes files larger than 300 KB as JPEG with a quality scaled down by size
    private boolean compressImage(File imgFile) {
        if (imgFile == null)
            return false;
        // Size in whole KB, by integer division of the byte length.
        int file_size = Integer.parseInt(String.valueOf(imgFile.length() / 1024));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getPath(), options);
        // Quality is 30000 / sizeKB, floored at 1. A 450 KB file gives 66, while a file of 30001
        // KB or more gives 0, which is raised to 1. Files of 300 KB or less get 100 and are not
        // rewritten.
        int quality = 0;
        if (300 >= file_size) {
            quality = 100;
        } else if (30000 / file_size == 0) {
            quality = 1;
        } else {
            quality = 30000 / file_size;
        }
        if (quality < 100) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(imgFile);
                // Overwrites the same file in place with the re-encoded JPEG.
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Only a failed close makes this return false. An exception during
                        // compress is printed and the method still returns true.
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Set in initBroadcastReceiver and used again by onDestroy to unregister.
     */
    private MyBroadcastReceiver myReceiver;

    private void initBroadcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("RELATE_PRODUCT_ACTION");
        myIntentFilter.addAction("ADD_PRODUCT_ACTION");
        myReceiver = new MyBroadcastReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(myReceiver, myIntentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration done from initData, so no broadcast reaches the fragment
        // after it is destroyed.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(myReceiver);
    }
}
