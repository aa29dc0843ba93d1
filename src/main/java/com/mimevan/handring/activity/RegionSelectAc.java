/*
 * Lists country regions for choosing a phone code and returns the chosen code to the caller.
 * initData requests the list with code 100. On success the rows are shown with sticky headers
 * grouped by the first letter of each English short name, and the first row of each letter is
 * recorded for the side letter bar. Typing in the search field scrolls to the first region whose
 * Chinese name contains the text. Tapping a row finishes the screen with RESULT_OK and the
 * region's phone code under "code".
 */
package com.mimevan.handring.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.quicksidebar.QuickSideBarTipsView;
import com.bigkoo.quicksidebar.QuickSideBarView;
import com.bigkoo.quicksidebar.listener.OnQuickSideBarTouchListener;
import com.mimevan.androidbase.base.entity.HttpErrorInfo;
import com.mimevan.handring.R;
import com.mimevan.handring.adapter.OnItemTouchListener;
import com.mimevan.handring.adapter.RegionSelectAdapter;
import com.mimevan.handring.entity.CountryRegion;
import com.mimevan.handring.entity.CountryRegionList;
import com.mimevan.handring.view.BaseAc;
import com.mimevan.handring.view.DividerDecoration;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * 区号选择
 */

public class RegionSelectAc extends BaseAc implements View.OnClickListener, OnQuickSideBarTouchListener {

    /* 字母栏tips */
    QuickSideBarTipsView sideBarTips;
    /* 字母栏 */
    QuickSideBarView sideBar;
    RecyclerView recyclerView;
    EditText searchEdit;
    SideBarAdapter adapter;
    /**
     * Stays null until the first successful response. The search watcher checks for null, and row
     * clicks index into this list.
     */
    CountryRegionList regionList;

    private Context context;
    private int requestCode = 100;
    /* 字母表 */
    HashMap<String, Integer> letterPositions = new HashMap<>();

    @Override
    public void initTitleBar() {
        setBackButton();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void initView() {

        setStatusBarDarMode(true);

        setContentView(R.layout.ac_region_select);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        sideBar = (QuickSideBarView) findViewById(R.id.quickSideBarView);
        sideBarTips = (QuickSideBarTipsView) findViewById(R.id.quickSideBarTipsView);
        searchEdit = (EditText) findViewById(R.id.search);
        //创建一个线性布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        //default vertical layout manager
        recyclerView.setLayoutManager(layoutManager);
        context = this;
        // The list takes focus only when none of its row views wants it.
        recyclerView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    }

    @Override
    public void initData() {
        // Sends an empty parameter map. The result arrives in onSuccessResultHttpData under the
        // same requestCode.
        getData("得到手机代码", new TreeMap(), requestCode);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void initEvent() {

        sideBar.setOnQuickSideBarTouchListener(this);

        recyclerView.addOnItemTouchListener(new OnItemTouchListener(recyclerView) {

            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                //获得点击行的位置
                int position = vh.getLayoutPosition();
                // The layout position indexes straight into regionList, which is correct because
                // the adapter was loaded from this same list in the same order.
                CountryRegion region = regionList.getList().get(position);
                Intent intent = new Intent();
                // RegPhoneAc reads this extra as "code" when the result is RESULT_OK.
                intent.putExtra("code", region.getRegionPhone());
                setResult(RESULT_OK, intent);
                finish();
            }

        });


        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The first region whose Chinese name contains the text wins. Empty text matches
                // every name, so clearing the field scrolls to the first region's stored position.
                // Before the list has arrived there is nothing to search.
                if (regionList == null) {
                    return;
                }
                for (CountryRegion region : regionList.getList()) {
                    // This is a substring match on the Chinese name only, so searching by phone
                    // code or English name finds nothing.
                    if (region.getRegionCnName().indexOf(String.valueOf(s)) != -1) {
                        recyclerView.scrollToPosition(region.getPostion());//移动到此Item
                        break;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });




    }

    @Override
    public void onLetterChanged(String letter, final int position, float y) {
        //该字母首次出现的位置
        sideBarTips.setText(letter, position, y);
        // The tip bubble follows the finger even when the letter has no rows, but the list scrolls
        // only when it does.
        if (letterPositions.containsKey(letter)) {
            recyclerView.scrollToPosition(letterPositions.get(letter));//移动到此Item
        }
    }

    @Override
    public void onLetterTouching(boolean show) {
        sideBarTips.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onSuccessResultHttpData(int requestCode, Object data) {
        super.onSuccessResultHttpData(requestCode, data);
        if (requestCode == this.requestCode) {
            if (data != null) {
                // The adapter is created once and refilled on each response, so it always mirrors
                // the latest list.
                this.regionList = (CountryRegionList)data;
                if (adapter == null) {
                    adapter = new SideBarAdapter();
                }
                adapter.clearCountries();
                adapter.addCountries(regionList.getList());
                recyclerView.setAdapter(adapter);

                // The header decoration takes its groups from the adapter's getHeaderId. The
                // divider decoration separates the rows.
                StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(adapter);
                recyclerView.addItemDecoration(headersDecor);
                recyclerView.addItemDecoration(new DividerDecoration(this.context));

                //记录每个首字母第一次出现的位置
                int i = 0;
                List<String> letters = new ArrayList<>();
                for (CountryRegion region : regionList.getList()) {
                    // Needs each English short name to be non-empty, or charAt(0) throws. For
                    // short names starting "A", "A", "B" the map becomes A→0 and B→2, and letters
                    // becomes [A, B].
                    String header = String.valueOf(region.getRegionEnShortame().charAt(0));
                    if (!letterPositions.containsKey(header)) {
                        letterPositions.put(header, i);
                        letters.add(header);
                    }
                    i++;
                }
                // The bar shows letters in the order they first appear in the list, not sorted
                // alphabetically.
                sideBar.setLetters(letters);
            }
        }
    }

    @Override
    public void onResponsFailed(int requestCode, HttpErrorInfo error) {
        super.onResponsFailed(requestCode, error);
    }

    /**
     * Feeds both the rows, with phone code and Chinese name, and the sticky headers from the
     * RegionSelectAdapter data.
     */
    private class SideBarAdapter extends RegionSelectAdapter<RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemRoot = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_sidebar, parent, false);
            return new RecyclerView.ViewHolder(itemRoot) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            View itemView = holder.itemView;
            TextView codeText = (TextView) itemView.findViewById(R.id.tv_code);
            TextView nameText = (TextView) itemView.findViewById(R.id.tv_name);
            codeText.setText(getRegion(position).getRegionPhone());
            nameText.setText(getRegion(position).getRegionCnName());
        }

        @Override
        public long getHeaderId(int i) {
            // The first character's numeric value, such as 65 for 'A', is the group id.
            // Neighbouring rows with the same first letter share one header.
            return getRegion(i).getRegionEnShortame().charAt(0);
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            View itemRoot = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_header_sidebar, parent, false);
            return new RecyclerView.ViewHolder(itemRoot) {

            };
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int i) {
            ((TextView) viewholder.itemView).setText(String.valueOf(getRegion(i).getRegionEnShortame().charAt(0)));
        }
    }
}
