/*
 * Drives the related-products picker of a course through Robolectric, both while a course is being
 * created and for courses already saved, and checks each outcome against the server's own list of
 * a course's products. Each test opens the picker, reads tab 0 (products not yet linked) and tab 1
 * (linked ones), ticks rows by name and presses the bottom button, then waits for lists, toasts or
 * the returned intent. Server state carries from step to step within a test. So the names expected
 * by one wait depend on the link, unlink, add or delete done just before it.
 */
package com.star.livecloud.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.star.livecloud.R;
import com.star.livecloud.activity.RoomCreateActivity;
import com.star.livecloud.activity.RoomSelectFenLeiActivity;
import com.star.livecloud.activity.SelectProductsActivity;
import com.star.livecloud.demo.ActionSheetActivity;

/** "Related products" of a course. */
public class SelectProductsTest extends ProductTestBase {

    /**
     * Creates a course end to end. Products ticked in the picker come back to the create screen as
     * ids joined by a comma in RELATE_PRODUCTS_ID. Once the course is saved, the server lists
     * exactly those products for it, in that order.
     */
    @Test
    public void productsPickedWhileCreatingACourseAreSavedWithIt() throws Exception {
        signIn();
        Activity create = open(RoomCreateActivity.class, new Intent(app(), RoomCreateActivity.class).putExtra("live_type", "1").putExtra("open_type", "1"));
        create.findViewById(R.id.llRelatedProduct).performClick();
        // The intent the create screen has just started is opened by hand, as Robolectric does not
        // launch started activities itself. The same request is later handed back through
        // receiveResult.
        Intent req = next(create);
        Activity a = open(SelectProductsActivity.class, req);
        View linked = tab(a, 1);
        // With no course yet, the linked tab shows a tip asking for the course to be created
        // first, instead of a list.
        assertEquals(str(R.string.create_first_select_products_activity), ((TextView) linked.findViewById(R.id.tvTips)).getText().toString());
        View pick = tab(a, 0);
        // No course id means nothing is linked, so tab 0 lists all four products.
        waitForNames(pick, "英语词汇手册", "雅思真题集", "听力训练营", "口语陪练课");
        tick(pick, "听力训练营", "口语陪练课");
        pick.findViewById(R.id.llBtn).performClick();
        assertTrue(a.isFinishing());
        // Picking 听力训练营 and 口语陪练课 returns their ids joined with a comma, "503,504", and finishes
        // the picker.
        assertEquals("503,504", shadowOf(a).getResultIntent().getStringExtra("RELATE_PRODUCTS_ID"));
        // The create screen must hold this result before Create is pressed, or the products are
        // not sent with the new course.
        shadowOf(create).receiveResult(req, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        // what else a new course needs: title, cover from the gallery, category
        ((EditText) create.findViewById(R.id.etTitle)).setText("词汇速记");
        create.findViewById(R.id.llCover).performClick();
        req = next(create);
        Activity sheet = open(ActionSheetActivity.class, req);
        // The sheet's entry is chosen by its button tag rather than by its position in the sheet.
        ViewGroup items = sheet.findViewById(R.id.contentLayout);
        for (int i = 0; i < items.getChildCount(); i++) {
            View b = items.getChildAt(i).findViewById(R.id.btnSelect);
            if ("1001".equals(b.getTag())) b.performClick();
        }
        waitFor(sheet::isFinishing);
        shadowOf(create).receiveResult(req, shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());
        // The sheet's result makes the create screen start a picture request, answered here with a
        // generated 160x90 green PNG.
        req = next(create);
        shadowOf(create).receiveResult(req, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("cover.png", 160, 90, Color.GREEN))));
        create.findViewById(R.id.llFenlei).performClick();
        req = next(create);
        Activity fenlei = open(RoomSelectFenLeiActivity.class, req);
        // Picks the first entry of the first-level list, then of the second-level one. Each list
        // fills from the server, so the test waits for rows and lays the list out so that
        // getChildAt(0) exists.
        for (int id : new int[] {R.id.lvFenLei1, R.id.lvFenLei2}) {
            ListView lv = fenlei.findViewById(id);
            waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
            layout(lv);
            lv.getChildAt(0).performClick();
        }
        waitFor(fenlei::isFinishing);
        shadowOf(create).receiveResult(req, shadowOf(fenlei).getResultCode(), shadowOf(fenlei).getResultIntent());
        create.findViewById(R.id.btnCreate).performClick();
        // The screen started after Create carries the new course id, which is then used to ask the
        // server which products the course holds.
        String id = next(create).getStringExtra("id");
        List<String> saved = new ArrayList<>();
        // Reads page 1 of the products linked to the new course for user 2001 and keeps only their
        // pname values.
        for (Object row : (List<?>) api("api_type", "get_maibei_list", "user_id", "2001", "res_id", id, "status", "1", "page", "1").get("maibei_list")) {
            saved.add((String) ((JSONObject) row).get("pname"));
        }
        assertEquals(Arrays.asList("听力训练营", "口语陪练课"), saved);
    }

    /**
     * For saved course 104, linking moves the ticked rows from tab 0 to tab 1 after a success
     * toast. Then llCurrent ticks every remaining row at once, so tab 0 ends empty and all four
     * products are linked.
     */
    @Test
    public void linkPickedProductsToASavedCourse() {
        Activity a = openProducts("104");
        View pick = tab(a, 0);
        waitForNames(pick, "英语词汇手册", "雅思真题集", "口语陪练课");
        tick(pick, "英语词汇手册");
        pick.findViewById(R.id.llBtn).performClick();
        waitToast(str(R.string.relate_success_products_activity));
        waitForNames(pick, "雅思真题集", "口语陪练课");
        waitForNames(tab(a, 1), "听力训练营", "英语词汇手册");
        // all at once
        pick = tab(a, 0);
        pick.findViewById(R.id.llCurrent).performClick();
        pick.findViewById(R.id.llBtn).performClick();
        waitForNames(pick);
        waitForNames(tab(a, 1), "听力训练营", "英语词汇手册", "雅思真题集", "口语陪练课");
    }

    /**
     * Unlinking mirrors linking: for course 101, the ticked linked row leaves tab 1 and shows up
     * among the unlinked products in tab 0.
     */
    @Test
    public void unlinkProductsFromACourse() {
        Activity a = openProducts("101");
        View linked = tab(a, 1);
        waitForNames(linked, "英语词汇手册", "雅思真题集");
        tick(linked, "雅思真题集");
        linked.findViewById(R.id.llBtn).performClick();
        waitToast(str(R.string.cancle_relate_success_products_activity));
        waitForNames(linked, "英语词汇手册");
        waitForNames(tab(a, 0), "雅思真题集", "听力训练营", "口语陪练课");
    }

    /**
     * Ticks a row on a tab, then searches for a name that matches nothing. The send button must
     * refuse with the choose-first toast, so ticks on rows no longer shown never reach the server.
     */
    @Test
    public void rowsTickedBeforeASearchWithNoResultAreNotSent() throws Exception {
        Activity a = openProducts("101");
        // Runs tab 1 first, then tab 0. Each uses a product that the tab lists for course 101
        // before the search.
        for (int t = 1; t >= 0; t--) {
            View page = tab(a, t);
            String ticked = t == 1 ? "雅思真题集" : "听力训练营";
            waitFor(() -> names(page).contains(ticked));
            tick(page, ticked);
            ((EditText) page.findViewById(R.id.etSearch)).setText("没有这个");
            page.findViewById(R.id.tv_search_relateproduct_fragment).performClick();
            waitForNames(page);
            page.findViewById(R.id.llBtn).performClick();
            assertEquals(str(R.string.choose_first_select_products_activity), toast());
        }
        // Once every pending call is done, course 101 still has its two linked products, which
        // shows that neither an unlink nor a link went out.
        serverCallsDone();
        assertEquals(2, ((List<?>) api("api_type", "get_maibei_list", "user_id", "2001", "res_id", "101", "status", "1", "page", "1").get("maibei_list")).size());
    }

    /**
     * Twenty-one extra products make every list longer than one page. A page holds 20 rows, a
     * search by name shows 练习本01 to 练习本20, and pulling up brings the 21st with the same course and
     * name filter.
     */
    @Test
    public void filterBySourceAndNameAndPageByTwenty() throws Exception {
        signIn();
        // %02d gives the names 练习本01 through 练习本21, all sharing the prefix searched for below.
        for (int i = 1; i <= 21; i++) {
            api("api_type", "save_maibei", "user_id", "2001", "pname", String.format("练习本%02d", i), "price", "5", "oprice", "8",
                    "link", "https://shop.example.com/n/" + i, "cover", "https://shop.example.com/n.png");
        }
        Activity a = openProducts("101");
        View pick = tab(a, 0);
        // Course 101's unlinked products plus the 21 new ones exceed 20, so seeing exactly 20 rows
        // shows the page size.
        waitFor(() -> names(pick).size() == 20);
        // by name, then the next page with the same course and name
        ((EditText) pick.findViewById(R.id.etSearch)).setText("练习本");
        pick.findViewById(R.id.tv_search_relateproduct_fragment).performClick();
        waitFor(() -> names(pick).size() == 20 && names(pick).get(0).equals("练习本01"));
        ((PullToRefreshListView) pick.findViewById(R.id.lvList)).pullUp();
        // Reaching 21 rows, all with the prefix, means page 2 brought just the one remaining match
        // and kept the name filter.
        waitFor(() -> names(pick).size() == 21);
        assertTrue(names(pick).stream().allMatch(n -> n.startsWith("练习本")));
        // link them all; the linked page pages the same way
        pick.findViewById(R.id.llCurrent).performClick();
        pick.findViewById(R.id.llBtn).performClick();
        waitForNames(pick);
        View linked = tab(a, 1);
        // Tab 1 now holds more than 20 products and lists 英语词汇手册 first, so its first page is also
        // capped at 20.
        waitFor(() -> names(linked).size() == 20 && names(linked).get(0).equals("英语词汇手册"));
        ((EditText) linked.findViewById(R.id.etSearch)).setText("练习本");
        linked.findViewById(R.id.tv_search_relateproduct_fragment).performClick();
        waitFor(() -> names(linked).size() == 20 && names(linked).get(0).equals("练习本01"));
        ((PullToRefreshListView) linked.findViewById(R.id.lvList)).pullUp();
        waitFor(() -> names(linked).size() == 21);
        assertTrue(names(linked).stream().allMatch(n -> n.startsWith("练习本")));
        // by source
        View pick2 = tab(a, 0);
        ((EditText) pick2.findViewById(R.id.etSearch)).setText("");
        // The name field was cleared just before, so only the source filter applies to the next
        // search.
        pick2.findViewById(R.id.ll_yuan_relateproduct_fragment).performClick();
        ListView sources = (ListView) popup(R.id.lv_main_chooseyuan_popuwindow);
        waitFor(() -> sources.getAdapter() != null);
        // Picks position 2 of the sources popup. Its name shows in the source label at once, and
        // the search then leaves only 听力训练营 in tab 0.
        sources.performItemClick(null, 2, 2);
        assertEquals("云课堂商城", ((TextView) pick2.findViewById(R.id.tv_yuanname_relateproduct_fragment)).getText().toString());
        pick2.findViewById(R.id.tv_search_relateproduct_fragment).performClick();
        waitForNames(pick2, "听力训练营");
    }

    /**
     * Own products are added, edited and deleted through a popup form on the picker. Each step is
     * checked both in the list and in the server's copy of the user's own products.
     */
    @Test
    public void addEditAndDeleteOwnProducts() throws Exception {
        Activity a = openProducts("101");
        View pick = tab(a, 0);
        waitForNames(pick, "听力训练营", "口语陪练课");
        // add
        pick.findViewById(R.id.llAdd).performClick();
        type(R.id.etTitle, "单词卡片");
        // 9.999 is saved as "9.99" (checked below), so the price is cut to two decimals; rounding
        // would give 10.00.
        type(R.id.etPrice, "9.999");
        type(R.id.etOrignPrice, "19.9");
        type(R.id.etLink, "https://shop.example.com/p/cards");
        pickCover(a, Color.RED);
        popup(R.id.llSave).performClick();
        waitToast(str(R.string.add_success_select_products_activity));
        waitForNames(pick, "听力训练营", "口语陪练课", "单词卡片");
        JSONObject saved = ownProducts("单词卡片").get(0);
        assertEquals("9.99", saved.get("price"));
        assertEquals("2", saved.get("type"));
        byte[] cover = get((String) saved.get("img"));
        // The stored cover starts with bytes FF D8, the JPEG start-of-image marker, so what the
        // server holds is JPEG data.
        assertTrue((cover[0] & 0xff) == 0xff && (cover[1] & 0xff) == 0xd8);
        // edit a linked one of one's own, with a new cover
        View linked = tab(a, 1);
        waitForNames(linked, "英语词汇手册", "雅思真题集");
        // Edit and delete are reached through the row's more icon. The icon opens a popup whose
        // edit form is prefilled with the row's title.
        row(linked, "英语词汇手册").findViewById(R.id.iv_more_corse_adapter).performClick();
        popup(R.id.tv_edit_more_popuwindow).performClick();
        assertEquals("英语词汇手册", ((TextView) popup(R.id.etTitle)).getText().toString());
        type(R.id.etTitle, "英语词汇手册（第二版）");
        pickCover(a, Color.BLUE);
        popup(R.id.llSave).performClick();
        waitToast(str(R.string.add_success_select_products_activity));
        waitForNames(linked, "英语词汇手册（第二版）", "雅思真题集");
        JSONObject edited = ownProducts("第二版").get(0);
        // The edited product keeps id 501, so the form updated it instead of adding a new one. Its
        // image no longer ends with product_red.png, so the new cover replaced the old one.
        assertEquals("501", edited.get("id"));
        assertFalse(((String) edited.get("img")).endsWith("product_red.png"));
        // delete
        pick = tab(a, 0);
        row(pick, "单词卡片").findViewById(R.id.iv_more_corse_adapter).performClick();
        popup(R.id.tv_delete_more_popuwindow).performClick();
        waitToast(str(R.string.delete_success_select_products_activity));
        waitForNames(pick, "听力训练营", "口语陪练课");
        assertTrue(ownProducts("单词卡片").isEmpty());
        // only own external-link products offer "more"
        assertEquals(View.GONE, row(pick, "听力训练营").findViewById(R.id.iv_more_corse_adapter).getVisibility());
    }

    /**
     * With no course id, the form still saves the product and appends it to the list, but exactly
     * one toast appears, the add-success one.
     */
    @Test
    public void addingAProductWhileCreatingACourseShowsOnlyItsSave() throws Exception {
        Activity a = openProducts(null);
        View pick = tab(a, 0);
        waitForNames(pick, "英语词汇手册", "雅思真题集", "听力训练营", "口语陪练课");
        pick.findViewById(R.id.llAdd).performClick();
        type(R.id.etTitle, "单词卡片");
        type(R.id.etLink, "https://shop.example.com/p/cards");
        pickCover(a, Color.RED);
        // Toasts are counted before saving, so a second toast from the same save would break the
        // count check.
        int toasts = ShadowToast.shownToastCount();
        popup(R.id.llSave).performClick();
        waitForNames(pick, "英语词汇手册", "雅思真题集", "听力训练营", "口语陪练课", "单词卡片");
        serverCallsDone();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(str(R.string.add_success_select_products_activity), toast());
    }

    /**
     * Save checks title, then cover, then link, with one toast for the first field that is
     * missing. Links with no scheme, with ftp, or with a malformed HTTP prefix all get the
     * link-rule toast.
     */
    @Test
    public void saveChecksShowTheirToasts() throws Exception {
        Activity a = openProducts("104");
        View pick = tab(a, 0);
        waitForNames(pick, "英语词汇手册", "雅思真题集", "口语陪练课");
        pick.findViewById(R.id.llAdd).performClick();
        popup(R.id.llSave).performClick();
        assertEquals(str(R.string.title_please_select_products_activity), toast());
        type(R.id.etTitle, "单词卡片");
        popup(R.id.llSave).performClick();
        assertEquals(str(R.string.cover_please_select_products_activity), toast());
        pickCover(a, Color.RED);
        popup(R.id.llSave).performClick();
        assertEquals(str(R.string.link_please_select_products_activity), toast());
        // the link rule
        for (String link : new String[] {"shop.example.com/p/cards", "ftp://shop.example.com/p/cards", "HTTP//shop"}) {
            type(R.id.etLink, link);
            popup(R.id.llSave).performClick();
            assertEquals(str(R.string.link_rule_please_select_products_activity), toast());
        }
        // a new form does not reuse the last crop as its cover
        popup(R.id.llCancle).performClick();
        pick.findViewById(R.id.llAdd).performClick();
        type(R.id.etTitle, "单词卡片");
        type(R.id.etLink, "http://shop.example.com/p/cards");
        popup(R.id.llSave).performClick();
        assertEquals(str(R.string.cover_please_select_products_activity), toast());
        // Pending work is run first, so a save sent by mistake would already show on the server.
        idle();
        assertTrue(ownProducts("单词卡片").isEmpty());
    }

    /**
     * Pressing the button with nothing ticked shows the choose-first toast on both tabs. On the
     * linked tab, select-all pressed twice leaves nothing ticked.
     */
    @Test
    public void nothingPickedIsRefused() {
        Activity a = openProducts("104");
        View pick = tab(a, 0);
        waitForNames(pick, "英语词汇手册", "雅思真题集", "口语陪练课");
        pick.findViewById(R.id.llBtn).performClick();
        assertEquals(str(R.string.choose_first_select_products_activity), toast());
        View linked = tab(a, 1);
        waitForNames(linked, "听力训练营");
        // select all twice = none
        linked.findViewById(R.id.llCurrent).performClick();
        linked.findViewById(R.id.llCurrent).performClick();
        linked.findViewById(R.id.llBtn).performClick();
        assertEquals(str(R.string.choose_first_select_products_activity), toast());
        idle();
        // Tab 1 still holds 听力训练营 after idling, so no unlink went out.
        waitForNames(linked, "听力训练营");
        // while creating: the page stays open
        Activity creating = open(SelectProductsActivity.class, new Intent(a, SelectProductsActivity.class));
        View pick2 = tab(creating, 0);
        waitForNames(pick2, "英语词汇手册", "雅思真题集", "听力训练营", "口语陪练课");
        pick2.findViewById(R.id.llBtn).performClick();
        assertEquals(str(R.string.choose_first_select_products_activity), toast());
        assertFalse(creating.isFinishing());
    }
}
