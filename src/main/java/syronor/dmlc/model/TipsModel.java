/*
 * Builds and runs a scrollable tips browser. At startup it reads tab-separated lines from an asset
 * file, keeps the well-formed entries that SaveData.tips unlocks, and lays each out as an 80-pixel
 * row made of a button, a title, a date and an optional new badge. Touch drags and key selection
 * both feed scroll(), which places every row from its viewNumber plus the shared scrollY offset
 * and updates the scroll bar. sort() and select() rewrite viewNumber to reorder or filter rows,
 * and tapping a row calls showTips() to fill the right panel and mark that tip as read.
 */
package syronor.dmlc.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import syronor.dmlc.Button;
import syronor.dmlc.IArrowKeyListener;
import syronor.dmlc.KeyAdapter;
import syronor.dmlc.ModelBase;
import syronor.dmlc.NovelGameActivity;
import syronor.dmlc.Resource;
import syronor.dmlc.Sprite;
import syronor.dmlc.ViewController;
import syronor.dmlc.object.SaveData;
import syronor.dmlc.object.ScrollBar;

public class TipsModel extends ModelBase implements ScrollBar.Scrollable{
    Button backButton;
    KeyAdapter keyAdapter, keyAdapter2;
    /**
     * Holds only visible entries; an entry's index here is the stable id used by its row button
     * and by showTips, whatever its current row.
     */
    ArrayList<TipsElement> tipsList;
    /**
     * categoryList and categoryTitleList are parallel lists. Index 0 pairs 99 with "すべて" and means
     * no category filter; later indexes hold category numbers in first-seen order.
     */
    ArrayList<Integer> categoryList;
    ArrayList<String> categoryTitleList;
    /**
     * Index 0 is "すべて" (no date filter), followed by each distinct non-null date in first-seen
     * order.
     */
    ArrayList<String> dateList;
    /**
     * yMin is the most negative scrollY allowed and is zero when all rows fit; scroll() clamps
     * scrollY to the range yMin..yMax.
     */
    int yMin;
    int yMax;
    /**
     * Current sort direction: true lists the last file entry first.
     */
    boolean reverse = false;
    Sprite leftFrame, categorySelectText, dateSelectText, rightTitle, rightDate, rightCategory, rightBody;
    Sprite rightNo;
    ScrollBar scroll;
    /**
     * Offset added to every row's base y: zero at the top and negative once the list has been
     * moved up.
     */
    int scrollY;
    /**
     * True while arrow and center keys drive keyAdapter2 over the rows rather than keyAdapter over
     * the top controls.
     */
    boolean selectTips;
    Button sortButton;
    Button categorySelectButton;
    Button dateSelectButton;


    public TipsModel (Context context, ViewController controller ) {
        super (context, controller);
    }

    @Override
    public void onInitialize() {
        super.onInitialize();
        keyAdapter = new KeyAdapter();
        keyAdapter2 = new KeyAdapter();
        tipsList = new ArrayList<TipsElement>();
        categoryList = new ArrayList<Integer>();
        categoryList.add(99);
        categoryTitleList = new ArrayList<String>();
        categoryTitleList.add("すべて");
        dateList = new ArrayList<String>();
        dateList.add("すべて");
        sortButton = new Button(10, 10, Resource.texture("b_up_1"), 60) {
            @Override
            public void onClicked() {
                // Toggles the field and sorts by the new value; sort's parameter shadows the
                // field.
                sort(reverse = !reverse);
                super.onClicked();
            }
        };
        add(sortButton);
        Sprite spr;
        spr = new Sprite(10, 100, Resource.texture("f_select"), 60);
        spr = categorySelectButton = new Button(10, 550, Resource.texture("b_cat_1"), 50) {
            @Override
            public void onClicked() {
                categorySelect();
                super.onClicked();
            }
        };
        add(spr);
        // These label sprites sit on the filter buttons, and select() replaces them whenever a
        // filter changes.
        spr = categorySelectText = Resource.splitTextSprite(10, 550, 60, "すべて", 20, 0xffffffff, 240, 80, false);
        add(spr);
        spr = dateSelectButton = new Button(260, 550, Resource.texture("b_date_1"), 50) {
            @Override
            public void onClicked() {
                dateSelect();
                super.onClicked();
            }
        };
        add(spr);
        spr = dateSelectText = Resource.splitTextSprite(260, 550, 60, "すべて", 20, 0xffffffff, 240, 80, false);
        add(spr);
        spr = new Sprite(510, 100, Resource.texture("f_maintxt"), 10);
        add(spr);

        spr = leftFrame = new Sprite(10, 0, Resource.texture("f_title_frame"), 25);
        add(spr);
        spr = backButton = new Button(790, 10, Resource.texture("b01_off"), 30) {
            @Override
            public void onClicked() {
                controller.returnScene();
                super.onClicked();
            }
        };
        add(spr);
        backButton.setPressedImage(Resource.texture("b01_on"));
        spr = new Sprite(320, 10, Resource.texture("t_tips"), 40);
        add(spr);
        spr = rightTitle = Resource.splitTextSprite(510, 100, 30, "", 32, 0xffffffff, 440, 80, true);
        add(spr);
        TipsElement tips;
        // Only visible entries are kept. A category number seen again with a non-null name
        // overwrites its title, so the last name in the file wins for that number.
        ArrayList<String> list = openTipsFile();
        for(int i=0; i<list.size(); i++){
            tips = new TipsElement(list.get(i));
            if(tips.visible){
                tipsList.add(tips);
                if(!categoryList.contains(tips.category) && tips.categoryName != null){
                    categoryList.add(tips.category);
                    categoryTitleList.add(tips.categoryName);
                }else if(categoryList.contains(tips.category) && tips.categoryName != null){
                    categoryTitleList.set(categoryList.indexOf(tips.category), tips.categoryName);
                }
                if(!dateList.contains(tips.date) && tips.date != null){
                    dateList.add(tips.date);
                }
            }
        }
        ArrayList<Button> buttonList = new ArrayList<Button>();
        for(int i=0; i<tipsList.size(); i++){
            tips = tipsList.get(i);
            // Only rows with seven fields and an integer number are visible, so this parses.
            int number = Integer.parseInt(tips.number);
            if(tips.title != null){
                // Row i starts at y = i*80+100. id is the index i into tipsList, so showTips still
                // finds the right entry after sort or select changes the row's viewNumber.
                spr = new Button(10, i*80+100, Resource.texture("cb_1"), 20) {
                    int id;
                    @Override
                    public void onClicked() {
                        super.onClicked();
                        showTips(id);
                    }
                    Button setId(int id){
                        this.id = id;
                        return this;
                    }
                }.setId(i);
                add(spr);
                buttonList.add((Button)spr);
                tips.titleBackSprite = (Button)spr;
                // The title starts far below the screen. scroll(), reached through sort(true) at
                // the end of this method, moves it into its row.
                spr = Resource.splitTextSprite(10, i*80+10100, 21, tips.title, 24, 0xffffffff, 450, 80, false);
                spr.initY = i*80+100;
                add(spr);
                tips.titleTextSprite = spr;
                // The new badge appears only when the save value is 1; showTips sets the value to
                // 2 and removes the badge.
                if (SaveData.tips.containsKey(number) && SaveData.tips.get(number) == 1) {
                    spr = new Sprite(380, i*80+100, Resource.texture("new_1"), 22);
                    add(spr);
                    tips.newSprite = spr;
                }
                spr = Resource.textSprite(25, i*80+110, 22, tips.date, 12, 0xffcccccc);
                add(spr);
                tips.dateTextSprite = spr;
                tips.viewNumber = i;
            }
        }
        setAutoOrder();
        add(keyAdapter2);
        if(tipsList.size() == 0)
            add(Resource.splitTextSprite(0, 0, 100, "NO DATA", 72, 0xffffffff, 960, 640, true));
        // Example: with 10 tips, -(11*80-520) = -360, so the list can move up 360 px. With 5 tips
        // the result is 40, which is clamped to 0 and means no scrolling. The scroll bar gets
        // -yMin as its range.
        yMin = -((tipsList.size()+1)*80-520);
        if(yMin > 0) yMin = 0;
        spr = scroll = new ScrollBar(460, 100, 0, 440, null, 80, this, false, -yMin);
        add(spr);
        Button b = new Button(0, 0, Resource.texture("black"), 25);
        b.width = 960;
        b.height = 100;
        b.breakable = true;
        add(b);

        // Wraps leftFrame so key focus can land on the list area. The center key sets selectTips
        // and clears keyAdapter's selection, so later keys move between rows.
        Button tipsListButton = new Button(leftFrame) {
            @Override
            public void onCenterKey() {
                selectTips = true;
                keyAdapter.select(null);
                super.onCenterKey();
            }
        };
        // Links each top control to its neighbours in the order sort, list, category, date, with
        // null at both ends.
        keyAdapter.add(sortButton, null, tipsListButton, null, null);
        keyAdapter.add(tipsListButton, sortButton, categorySelectButton, null, null);
        keyAdapter.add(categorySelectButton, tipsListButton, dateSelectButton, null, null);
        keyAdapter.add(dateSelectButton, categorySelectButton, null, null, null);
        keyAdapter.setFirst(sortButton);

        add(keyAdapter);
        // The first display is descending. Setting the field to true afterwards makes the first
        // sortButton click switch to ascending.
        sort(true);
        reverse = true;
        NovelGameActivity.getActivity().removeProgress();
    }
    /**
     * Gives keyAdapter2 the button of the first visible entry in tipsList order, or null when
     * there is none.
     */
    void setKeyAdapter2First(){
        for(TipsElement t : tipsList){
            if(t.visible){
                keyAdapter2.setFirst(t.titleBackSprite);
                return;
            }
        }
        keyAdapter2.setFirst(null);
    }

    boolean moveFlag;
    double velocity;
    /**
     * Applies the drag delta at once and keeps it as velocity for inertia. moveFlag stops the next
     * frame from applying the same delta again.
     */
    public void onScroll(float sx, float sy, float ex, float ey, float xdif, float ydif, float tx, float ty){
        super.onScroll(sx, sy, ex, ey, xdif, ydif, tx, ty);
        scroll((double)ydif);
        velocity = ydif;
        moveFlag = true;
    }

    @Override
    public void internalFrame() {
        // The speed is capped at ±180 and divided by 1.05 each frame, so 100 becomes about 95.2;
        // below 2 it snaps to 0.
        if(velocity > 180.0) velocity = 180.0;
        if(velocity < -180.0) velocity = -180.0;
        velocity /= 1.05;
        if(Math.abs(velocity) < 2.0) velocity = 0.0;
        // In row-key mode, keeps the selected button between y 100 and 460. Example: b.y = 520
        // gives scroll(60), which lifts the rows 60 px so the button sits at 460.
        if(selectTips){
            Button b = keyAdapter2.getSelect();
            if(b != null) {
                if (b.y < 100)
                    scroll(b.y - 100);
                else if (b.y > 460)
                    scroll(b.y - 460);
            }
        }else{
            // The inertial step is skipped on the frame right after a drag, because onScroll
            // already moved the list.
            if(!moveFlag){
                scroll(velocity);
            }else{
                moveFlag = false;
            }
        }
        super.internalFrame();
    }

    /**
     * Every sprite's y is rebuilt from viewNumber rather than shifted, so scroll(0) simply re-lays
     * out the list after viewNumber changes, and repeated calls do not build up drift.
     */
    public void scroll(double dif) {
        if(tipsList != null){
            scrollY -= dif;
            if(scrollY > yMax) scrollY = yMax;
            if(scrollY < yMin) scrollY = yMin;
            for(TipsElement e : tipsList){
                if(e.titleTextSprite != null){
                    // Centers the title in its 80-px row: the row top plus 40, minus half the text
                    // height.
                    e.titleTextSprite.y = e.viewNumber*80+100+scrollY+40-e.titleTextSprite.height/2;
                    // Sprites of visible entries are switched on, then hidden again if their top
                    // falls outside 0..640.
                    if(e.visible) e.titleTextSprite.visible = true;
                    if(e.titleTextSprite.y < 0 || e.titleTextSprite.y > 640)
                        e.titleTextSprite.visible = false;
                }
                if(e.titleBackSprite != null){
                    e.titleBackSprite.y = e.viewNumber*80+100+scrollY;
                    if(e.visible) e.titleBackSprite.visible = true;
                    if(e.titleBackSprite.y < 0 || e.titleBackSprite.y > 640)
                        e.titleBackSprite.visible = false;
                }
                if(e.newSprite != null){
                    e.newSprite.y = e.viewNumber*80+100+40+scrollY;
                    if(e.visible) e.newSprite.visible = true;
                    if(e.newSprite.y < 0 || e.newSprite.y > 640)
                        e.newSprite.visible = false;
                }
                if(e.dateTextSprite != null){
                    e.dateTextSprite.y = e.viewNumber*80+100+10+scrollY;
                    if(e.visible) e.dateTextSprite.visible = true;
                    if(e.dateTextSprite.y < 0 || e.dateTextSprite.y > 640)
                        e.dateTextSprite.visible = false;
                }
            }
            if(scroll != null)
                scroll.scroll(Math.abs((double)scrollY / (double)yMin));
            // Refreshes the key highlight while the adapter is active, so it follows the moved
            // button.
            if(keyAdapter2 != null && keyAdapter2.isActive)
                keyAdapter2.moveFrame();
        }
    }
    /**
     * id indexes tipsList. Each right-panel sprite is removed before its replacement is added, so
     * only one set is shown. The date and category are right-aligned to x = 940 by subtracting
     * their measured width.
     */
    void showTips(int id){
        String str = tipsList.get(id).body;
        if(str != null){
            if(rightBody != null) rightBody.remove();
            rightBody = Resource.splitTextSprite(520, 180, 40, str, 24, 0xffffffff, 420, 370, false);
            add(rightBody);
            if(rightTitle != null) rightTitle.remove();
            rightTitle = Resource.splitTextSprite(510, 100, 30, tipsList.get(id).title, 32, 0xffffffff, 440, 80, true);
            add(rightTitle);
            if(rightDate != null) rightDate.remove();
            rightDate = Resource.textSprite(940, 570, 30, tipsList.get(id).date, 16, 0xffffffff);
            rightDate.setX(940-rightDate.getWidth());
            add(rightDate);
            if(rightCategory != null) rightCategory.remove();
            String category = tipsList.get(id).categoryName;
            // Takes the label from categoryTitleList, so every tip with this number shows the same
            // name as the filter dialog.
            if(categoryList.contains(tipsList.get(id).category))
                category = categoryTitleList.get(categoryList.indexOf(tipsList.get(id).category));
            rightCategory = Resource.textSprite(940, 600, 30, category, 16, 0xffffffff);
            rightCategory.setX(940-rightCategory.getWidth());
            add(rightCategory);
            if(rightNo != null) rightNo.remove();
            rightNo = Resource.textSprite(540, 570, 30, "No."+tipsList.get(id).number, 16, 0xffffffff);
            add(rightNo);
            // The parse succeeds because the constructor only marks entries visible when the
            // number parses. Save value 2 marks the tip as read.
            SaveData.tips.put(Integer.parseInt(tipsList.get(id).number), 2);
            if(tipsList.get(id).newSprite != null){
                tipsList.get(id).newSprite.remove();
                tipsList.get(id).newSprite = null;
            }
        }
    }

    void categorySelect(){
        // The dialog items are the list contents in order; the tapped index goes to select, where
        // 0 means all.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(controller.getContext());
        CharSequence[] category = categoryTitleList.toArray(new String[0]);
        alertDialogBuilder.setTitle("カテゴリ");
        alertDialogBuilder.setItems(category,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                select(arg1, true);
            }
        });
        AlertDialog ad = alertDialogBuilder.create();
        ad.setCanceledOnTouchOutside(true);
        ad.show();
    }
    void dateSelect(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(controller.getContext());
        CharSequence[] date = dateList.toArray(new String[0]);
        alertDialogBuilder.setTitle("日付");
        alertDialogBuilder.setItems(date, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                select(arg1, false);
            }
        });
        AlertDialog ad = alertDialogBuilder.create();
        ad.setCanceledOnTouchOutside(true);
        ad.show();
    }
    /**
     * Filters by one field at a time. Picking a category resets the date label to "すべて", and the
     * reverse also holds; number 0 shows everything. Matching rows get consecutive viewNumbers in
     * tipsList order, and the others get -1.
     */
    void select(int number, boolean category){
        String categoryText = "すべて";
        String dateText = "すべて";
        int listNumber = 0;
        for(TipsElement e : tipsList){
            // e.category == categoryList.get(number) unboxes the Integer and compares the values
            // as numbers.
            if((category && e.category == categoryList.get(number)) || (!category && dateList.get(number).equals(e.date)) || number == 0){
                if(e.titleTextSprite != null && e.titleBackSprite != null){
                    e.visible = true;
                    e.viewNumber = listNumber;
                    listNumber++;
                }
            }else{
                if(e.titleTextSprite != null && e.titleBackSprite != null){
                    e.visible = false;
                    e.viewNumber = -1;
                }
            }
        }
        // Same formula as in onInitialize, applied to the number of matching rows.
        yMin = -((listNumber+1)*80-520);
        if(yMin > 0) yMin = 0;
        scrollY = 0;
        velocity = 0;
        // Setting reverse to false before the toggle below means a filtered list always starts
        // descending, like the first display.
        reverse = false;
        if(category) categoryText = categoryTitleList.get(number);
        else         dateText = dateList.get(number);
        if(categorySelectText != null) categorySelectText.remove();
        categorySelectText = Resource.splitTextSprite(10, 550, 60, categoryText, 20, 0xffffffff, 240, 80, false);
        add(categorySelectText);
        if(dateSelectText != null) dateSelectText.remove();
        dateSelectText = Resource.splitTextSprite(260, 550, 60, dateText, 20, 0xffffffff, 240, 80, false);
        add(dateSelectText);
        selectTips = false;
        sort(reverse = !reverse);
        keyAdapter2.select(null);
        scroll(0);
        setAutoOrder();
    }

    /**
     * The first pass counts the rows and numbers them upward when ascending; the second pass
     * counts back down when descending. For rows A, B, C, ascending gives 0, 1, 2 and descending
     * gives 2, 1, 0. Rows with viewNumber -1 are left alone. Afterwards the list returns to the
     * top and leaves row-key mode.
     */
    void sort(boolean reverse){
        int count = -1;
        for(TipsElement e : tipsList){
            if(e.viewNumber >= 0 && e.visible){
                count++;
                if(!reverse) e.viewNumber = count;
            }
        }
        for(TipsElement e : tipsList){
            if(e.viewNumber >= 0 && e.visible){
                if(reverse) e.viewNumber = count;
                count--;
            }
        }
        scrollY = 0;
        velocity = 0;
        if(reverse) sortButton.setTexture(Resource.texture("b_dw_1"));
        else sortButton.setTexture(Resource.texture("b_up_1"));
        scroll(0);
        setAutoOrder();
        selectTips = false;
        keyAdapter2.select(null);
    }
    /**
     * Reads the asset script/tips.txt decoded as Shift_JIS, one list element per line. On any
     * exception it prints the trace and returns the lines read so far, which may be none.
     */
    public ArrayList<String> openTipsFile(){
        ArrayList<String> ar = new ArrayList<String>();
        InputStream is = null;
        try {
            is = context.getAssets().open("script/tips.txt");
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "SJIS"));
            String str;
            while((str = br.readLine()) != null){
                ar.add(str);
            }
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Closing the raw stream here also covers the case where the reader was never built.
        if (is != null) {
            try { is.close(); } catch (IOException e) { e.printStackTrace(); }
        }
        return ar;
    }
    @Override
    public void onBackKey() {
        // The first back press leaves row selection; the next one returns from the scene.
        if(selectTips){
            selectTips = false;
            keyAdapter2.select(null);
        }else
            backButton.onClicked();
        super.onBackKey();
    }

    @Override
    public void onArrowKey(final IArrowKeyListener.Direction direction) {
        // Arrow keys do nothing when there are no tips. Otherwise the key is handed to a
        // controller task, which picks an adapter from selectTips when it runs.
        if(tipsList.size() != 0){
            controller.addTask(controller.new SimpleTask(0) {
                @Override
                public void run(Object self) {
                    if (!selectTips) {
                        keyAdapter.onArrowKey(direction);
                    } else {
                        keyAdapter2.onArrowKey(direction);
                    }
                }
            });
            super.onArrowKey(direction);
        }
    }

    @Override
    public void onCenterKey() {
        if(!selectTips)
            keyAdapter.onCenterKey();
        else
            keyAdapter2.onCenterKey();
        super.onCenterKey();
    }
    /**
     * Rebuilds keyAdapter2's navigation from the buttons of visible entries, in tipsList order;
     * sort, select and onInitialize call it after changing rows.
     */
    private void setAutoOrder(){
        keyAdapter2.clear();
        ArrayList<Button> list =new ArrayList<>();
        for(TipsElement e : tipsList) {
            if (e.visible && e.titleBackSprite != null) {
                list.add(e.titleBackSprite);
            }
        }
        keyAdapter2.setAutoOrder(list);
    }

    class TipsElement{
        Sprite newSprite;
        Sprite dateTextSprite;
        Sprite titleTextSprite;
        Button titleBackSprite;
        String number;
        int category;
        String categoryName;
        String title;
        String scenario;
        String date;
        String body;
        /**
         * Row slot counted from the top, or -1 when select has filtered the entry out.
         */
        int viewNumber;
        boolean visible;
        /**
         * A line must have exactly seven tab-separated fields: number, category, category name,
         * title, scenario, date, body. Other lines, and lines whose numbers do not parse, are not
         * visible.
         */
        public TipsElement(String line){
            visible = true;
            String[] list = line.split("\t");
            if(list.length == 7){
                try{
                    number = list[0];
                    category = Integer.parseInt(list[1]);
                    categoryName = list[2];
                    title = list[3];
                    scenario = list[4];
                    date = list[5];
                    body = list[6];
                    int n = Integer.parseInt(number);
                    // Beyond a valid line, visibility needs a save entry for the number whose
                    // value is not 0. Value 1 adds the new badge, and 2 marks the tip as read.
                    if(!SaveData.tips.containsKey(n))
                        visible = false;
                    if(SaveData.tips.containsKey(n) && SaveData.tips.get(n) == 0)
                        visible = false;
                }catch(Exception e){
                    visible = false;
                    e.printStackTrace();
                }
            }else{
                visible = false;
            }
        }
    }
}
