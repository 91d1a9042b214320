/*
 * Builds every emoji page at once into one flat list, pages, in panel order, while panels and the
 * tab strip are filled in the same order, so a tab index, a panel index and a run of pager
 * positions all line up. Swipes go through showPage, which maps a pager position back to its panel
 * to move the dots and the selected tab. Tab taps go through onPanelSelect, which adds up the page
 * counts of earlier panels to jump the pager. Normal emoji taps and the backspace cell go to the
 * two listeners, and the static input and backspace helpers apply them to an EditText. Pack states
 * are read only in the constructor, so a pack finished later shows up only in a view built
 * afterwards.
 */
package com.dalnobex.bengda.emoji;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnobex.bengda.R;
import com.dalnobex.bengda.config.BdConfig;
import com.dalnobex.bengda.emoji.emo.Constant;
import com.dalnobex.bengda.emoji.emo.DownedEmo;
import com.dalnobex.bengda.emoji.emo.EmoFileName;
import com.dalnobex.bengda.emoji.emo.StatusSpec;
import com.dalnobex.bengda.tools.BitmapCondense;
import com.shendou.emojicon.emoji.Emojicon;
import com.shendou.emojicon.emoji.People;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Emoji panel: a pager of emoji grids, page dots for the current tab and one tab per panel. The
 * first panel holds the normal emoji, 20 a page plus a backspace cell; each downloaded pack (saved
 * as finished in getEmoPreferences, unpacked under getEmoDir) follows as a panel of big emoji.
 */
public class EmojiView extends LinearLayout implements HorizontalScrollTitle.PanelSelectListener {

    public interface NomalEmojiOnClickListener {
        void onNomalEmojiClick(Emojicon emojicon);
    }

    public interface NomalEmojiBackspaceClickedListener {
        void onNomalEmojiBackspaceClicked();
    }

    /**
     * Page and panel types: TYPE_NOMAL pages carry Emojicon arrays, TYPE_BIG pages carry image
     * file paths.
     */
    private static final int TYPE_NOMAL = 0;
    private static final int TYPE_BIG = 1;
    private static final int NOMAL_COLUMNS = 7;
    /**
     * Three rows of seven make 21 cells; one is kept for the backspace cell, which leaves 20 emoji
     * a page.
     */
    private static final int NOMAL_PAGE_SIZE = NOMAL_COLUMNS * 3 - 1;
    private static final int BIG_COLUMNS = 4;
    /**
     * Two rows of four big emoji, 8 a page.
     */
    private static final int BIG_PAGE_SIZE = BIG_COLUMNS * 2;

    /**
     * Every page of every panel in panel order; the index in this list is the ViewPager position.
     */
    private final List<PagerData> pages = new ArrayList<>();
    /**
     * Same order as the tabs added to scrollTitle, so a panel's index here is its tab index.
     */
    private final List<Panel> panels = new ArrayList<>();
    private ViewPager viewPager;
    private PagerPointer pagerPointer;
    private HorizontalScrollTitle scrollTitle;
    /**
     * -1 matches no panel, so the first showPage always sets the dot count and the selected tab.
     */
    private int currentPanel = -1;
    private NomalEmojiOnClickListener nomalEmojiOnClickListener;
    private NomalEmojiBackspaceClickedListener nomalEmojiBackspaceClickedListener;

    public EmojiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, BitmapCondense.DIPtoPX(context, 150)));
        pagerPointer = new PagerPointer(context);
        LayoutParams pointerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pointerParams.gravity = Gravity.CENTER_HORIZONTAL;
        addView(pagerPointer, pointerParams);
        scrollTitle = new HorizontalScrollTitle(context);
        scrollTitle.setPanelSelectListener(this);
        addView(scrollTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The normal panel always comes first, starting at pager position 0; packs follow in
        // faceId order.
        addNomalPanel(People.DATA);
        for (DownedEmo downedEmo : readDownedEmos(context)) {
            addBigPanel(downedEmo);
        }
        // The adapter is set only after every page exists, since its count is pages.size() and the
        // list is not added to after the constructor.
        viewPager.setAdapter(new EmojiPanelAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        // Sets the dots and tab for position 0 at start; the listener above runs only when the
        // page changes.
        showPage(0);
    }

    public void setNomalEmojiClickListener(NomalEmojiOnClickListener listener) {
        this.nomalEmojiOnClickListener = listener;
    }

    public void setNomalEmojiBackspaceClickedListener(NomalEmojiBackspaceClickedListener listener) {
        this.nomalEmojiBackspaceClickedListener = listener;
    }

    /** 在光标处插入表情，替换选中的文字 */
    public static void input(EditText editText, Emojicon emojicon) {
        // A selection index is -1 when there is no cursor, so both are clamped to 0; min and max
        // then order a selection made backwards, e.g. start 5 and end 2 replace chars 2 to 5.
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        String emoji = emojicon.getEmoji();
        editText.getText().replace(Math.min(start, end), Math.max(start, end), emoji, 0, emoji.length());
    }

    /** 删除光标前的一个字符（表情） */
    public static void backspace(EditText editText) {
        // Only a key-down (action 0) for KEYCODE_DEL is sent, so the EditText's own key handling
        // does the delete.
        KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
        editText.dispatchKeyEvent(event);
    }

    /** 下载的表情包解压所在的目录 */
    public static File getEmoDir(Context context) {
        return new File(context.getFilesDir(), "emoticons");
    }

    /** 当前用户保存表情包状态的配置（交给 DownloadManage） */
    public static SharedPreferences getEmoPreferences(Context context) {
        // The user id is part of the file name, so each user's pack states sit in a file of their
        // own.
        return context.getSharedPreferences(Constant.sp_emo_user + BdConfig.getUserId(), Context.MODE_PRIVATE);
    }

    /** 已下载完成且可用的表情包，按 faceId 排序 */
    private static List<DownedEmo> readDownedEmos(Context context) {
        SharedPreferences sharedPref = getEmoPreferences(context);
        List<Integer> faceIds = new ArrayList<>();
        // getAll has no order, so the faceIds are gathered from the text after the face_id_status
        // prefix and sorted below.
        for (String key : sharedPref.getAll().keySet()) {
            if (key.startsWith(Constant.face_id_status)) {
                faceIds.add(Integer.valueOf(key.substring(Constant.face_id_status.length())));
            }
        }
        Collections.sort(faceIds);
        List<DownedEmo> list = new ArrayList<>();
        for (int faceId : faceIds) {
            String dirName = sharedPref.getString(Constant.face_dir_name + faceId, null);
            // A pack is kept only when its status is status_downed, a folder name was saved, that
            // folder name is marked able and the folder exists on disk; any other pack is skipped
            // without notice.
            if (StatusSpec.getStatus(sharedPref, faceId) == Constant.status_downed && dirName != null
                    && sharedPref.getBoolean(Constant.face_dir_able + dirName, false)) {
                File dir = new File(getEmoDir(context), dirName);
                if (dir.isDirectory()) {
                    list.add(new DownedEmo(dir, dirName));
                }
            }
        }
        return list;
    }

    private void addNomalPanel(Emojicon[] emojicons) {
        Panel panel = new Panel();
        panel.setEmojiType(TYPE_NOMAL);
        panel.setPackageName("nomal");
        // Ceiling division: e.g. 45 emoji give (45 + 19) / 20 = 3 pages holding 20, 20 and 5.
        panel.setPagerNum((emojicons.length + NOMAL_PAGE_SIZE - 1) / NOMAL_PAGE_SIZE);
        for (int i = 0; i < panel.getPagerNum(); i++) {
            PagerData data = createPagerData(panel, i);
            data.setNomals(Arrays.copyOfRange(emojicons, i * NOMAL_PAGE_SIZE,
                    Math.min(emojicons.length, (i + 1) * NOMAL_PAGE_SIZE)));
            pages.add(data);
        }
        panels.add(panel);
        TextView tab = new TextView(getContext());
        tab.setGravity(Gravity.CENTER);
        // Needs at least one emoji, since the tab text is the first one.
        tab.setText(emojicons[0].getEmoji());
        addTab(tab);
    }

    private void addBigPanel(DownedEmo downedEmo) {
        List<File> files = new ArrayList<>();
        // listFiles returns null when the path is not a readable directory; that counts as an
        // empty folder.
        File[] children = new File(downedEmo.getDirPath()).listFiles();
        for (File file : children == null ? new File[0] : children) {
            if (EmoFileName.isEmoFile(file.getName(), null)) {
                files.add(file);
            }
        }
        // A pack with no emoji files adds no panel, pages or tab, which keeps panels, tabs and
        // page runs in step.
        if (files.isEmpty()) {
            return;
        }
        // Ordered by the number EmoFileName reads from each name, not by name text or listing
        // order.
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                return EmoFileName.getEmoFileNum(lhs.getName()) - EmoFileName.getEmoFileNum(rhs.getName());
            }
        });
        Panel panel = new Panel();
        panel.setEmojiType(TYPE_BIG);
        panel.setPackageName(downedEmo.getDirName());
        panel.setBigIcon(downedEmo.getThumb());
        // e.g. 19 files give (19 + 7) / 8 = 3 pages of 8, 8 and 3.
        panel.setPagerNum((files.size() + BIG_PAGE_SIZE - 1) / BIG_PAGE_SIZE);
        for (int i = 0; i < panel.getPagerNum(); i++) {
            List<File> pageFiles = files.subList(i * BIG_PAGE_SIZE, Math.min(files.size(), (i + 1) * BIG_PAGE_SIZE));
            String[] bigs = new String[pageFiles.size()];
            for (int j = 0; j < bigs.length; j++) {
                bigs[j] = pageFiles.get(j).getAbsolutePath();
            }
            PagerData data = createPagerData(panel, i);
            data.setBigs(bigs);
            pages.add(data);
        }
        panels.add(panel);
        ImageView tab = new ImageView(getContext());
        tab.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The thumb is decoded at its stored size on the calling thread.
        tab.setImageBitmap(BitmapFactory.decodeFile(downedEmo.getThumb()));
        addTab(tab);
    }

    private PagerData createPagerData(Panel panel, int pageNum) {
        PagerData data = new PagerData();
        data.setEmojiType(panel.getEmojiType());
        data.setPackageName(panel.getPackageName());
        // Each page keeps its panel, its own index and the panel's page total, which showPage
        // reads for the dots and the tab.
        data.setTotlePagerNum(panel.getPagerNum());
        data.setPageNum(pageNum);
        data.setPanel(panel);
        return data;
    }

    private void addTab(View tab) {
        // Every tab, text or image, gets 8dp padding in a 56 x 40dp box; tabs are added in panel
        // order.
        int padding = BitmapCondense.DIPtoPX(getContext(), 8);
        tab.setPadding(padding, padding, padding, padding);
        tab.setLayoutParams(new LinearLayout.LayoutParams(BitmapCondense.DIPtoPX(getContext(), 56),
                BitmapCondense.DIPtoPX(getContext(), 40)));
        scrollTitle.addPanel(tab);
    }

    /** 页面切换时更新页码点和选中的标签 */
    private void showPage(int position) {
        PagerData data = pages.get(position);
        // e.g. with a 3-page normal panel and one 3-page pack, position 4 is panel 1, page 1 of 3.
        int panelIndex = panels.indexOf(data.getPanel());
        // The dot count and selected tab change only when the page enters another panel; the
        // current dot moves on every page.
        if (panelIndex != currentPanel) {
            currentPanel = panelIndex;
            pagerPointer.setPageNum(data.getTotlePagerNum());
            scrollTitle.setSelectPanel(panelIndex);
        }
        pagerPointer.setCurrentPage(data.getPageNum());
    }

    @Override
    public void onShopSelect(View shop) {
        // No shop tab is added.
    }

    @Override
    public void onPanelSelect(View panel, int postion) {
        int firstPage = 0;
        // e.g. tapping tab 1 after a 3-page normal panel gives first page 3.
        for (int i = 0; i < postion; i++) {
            firstPage += panels.get(i).getPagerNum();
        }
        // No scroll animation; when the page changes, the page listener runs showPage for the dots
        // and tab.
        viewPager.setCurrentItem(firstPage, false);
    }

    /** 表情页：普通表情最后一格为删除键 */
    private static class NomalPageAdapter extends EmojiPagerAdapter {
        /**
         * Stands in as the item of the extra last cell, which has no Emojicon.
         */
        private static final Object BACKSPACE = new Object();
        private final Context context;
        private final int emojiCount;

        NomalPageAdapter(Context context, GridView root, Emojicon[] emojicons) {
            super(context, root);
            this.context = context;
            this.emojiCount = emojicons.length;
            setNomalEmoji(emojicons);
        }

        @Override
        public int getCount() {
            // One cell past the emoji for backspace; a full page is 20 + 1 = 21 cells, three rows
            // of seven.
            return emojiCount + 1;
        }

        @Override
        public Object getItem(int position) {
            return position == emojiCount ? BACKSPACE : super.getItem(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < emojiCount) {
                return super.getView(position, convertView, parent);
            }
            // Inflated only to copy its layout params, so the backspace cell is sized like an
            // emoji cell.
            View sample = LayoutInflater.from(context).inflate(R.layout.item_nomal_emoji, parent, false);
            ImageView backspace = new ImageView(context);
            backspace.setScaleType(ImageView.ScaleType.CENTER);
            backspace.setImageResource(android.R.drawable.ic_input_delete);
            backspace.setLayoutParams(new AbsListView.LayoutParams(sample.getLayoutParams()));
            return backspace;
        }
    }

    private class EmojiPanelAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its GridView, so identity decides.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new grid and adapter are built each time a page is created; destroyItem just
            // removes the view.
            PagerData data = pages.get(position);
            GridView gridView = new GridView(getContext());
            gridView.setGravity(Gravity.CENTER);
            if (data.getEmojiType() == TYPE_NOMAL) {
                final Emojicon[] emojicons = data.getNomals();
                gridView.setNumColumns(NOMAL_COLUMNS);
                gridView.setAdapter(new NomalPageAdapter(getContext(), gridView, emojicons));
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Listeners are read at tap time, so they may be set after the view is
                        // built; a tap past the last emoji is the backspace cell.
                        if (position < emojicons.length) {
                            if (nomalEmojiOnClickListener != null) {
                                nomalEmojiOnClickListener.onNomalEmojiClick(emojicons[position]);
                            }
                        } else if (nomalEmojiBackspaceClickedListener != null) {
                            nomalEmojiBackspaceClickedListener.onNomalEmojiBackspaceClicked();
                        }
                    }
                });
            } else {
                gridView.setNumColumns(BIG_COLUMNS);
                EmojiPagerAdapter adapter = new EmojiPagerAdapter(getContext(), gridView);
                adapter.setBigEmoji(data.getBigs());
                gridView.setAdapter(adapter);
            }
            container.addView(gridView);
            return gridView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
