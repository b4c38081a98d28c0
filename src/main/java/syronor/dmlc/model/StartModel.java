/*
 * Builds a chapter-select screen whose chapter buttons depend on global flags 42 to 50. The
 * constructor counts the set flags to choose where the button column starts, and onActivate adds
 * one button per set flag, a back button, background sprites and, in debug builds, extra debug
 * buttons. Picking a chapter stores a script and label and calls start(), which disables the
 * buttons, adds a black overlay and stops the BGM. internalFrame then counts startCount down each
 * frame and, at 10, hands script and label to a new MainModel and switches scene.
 */
package syronor.dmlc.model;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;

import syronor.dmlc.Button;
import syronor.dmlc.IArrowKeyListener;
import syronor.dmlc.KeyAdapter;
import syronor.dmlc.ModelBase;
import syronor.dmlc.NovelGameActivity;
import syronor.dmlc.Resource;
import syronor.dmlc.SoundResource;
import syronor.dmlc.Sprite;
import syronor.dmlc.ViewController;
import syronor.dmlc.object.FlagManager;
import syronor.dmlc.object.SaveData;

public class StartModel extends ModelBase {
    /**
     * Overlay created by start() and faded in by internalFrame; it stays null until a start
     * begins.
     */
    private Button black;
    private Button first;
    private Button last;
    /**
     * Every chapter button and the back button, so start() can disable them all. The debug buttons
     * are not in this list.
     */
    private ArrayList<Button> buttons = new ArrayList<Button>();
    private String[] pathOn = {"sce_tit_00_on", "sce_tit_01_on", "sce_tit_02_on", "sce_tit_03_on", "sce_tit_04_on", "sce_tit_05_on", "sce_tit_06_on", "sce_tit_07_on", "sce_tit_08_on", "sce_tit_09_on"};
    private String[] pathOff = {"sce_tit_00_off", "sce_tit_01_off", "sce_tit_02_off", "sce_tit_03_off", "sce_tit_04_off", "sce_tit_05_off", "sce_tit_06_off", "sce_tit_07_off", "sce_tit_08_off", "sce_tit_09_off"};
    String script;
    String label;
    /**
     * Zero or below means idle. start() sets it to 130 and internalFrame lowers it by one every
     * frame, so guards checking <= 0 block input while the scene change is pending.
     */
    protected int startCount = 0;
    private KeyAdapter keyAdapter = new KeyAdapter();
    private int ay = 5;
    private int ax = 330;
    int buttonNum;

    public StartModel(Context context, ViewController controller) {
        super(context, controller);

        startCount = 0;
        buttonNum = 0;
        if (FlagManager.get(FlagManager.FlagType.GLOBAL, 42))
            buttonNum++;
        if (FlagManager.get(FlagManager.FlagType.GLOBAL, 43))
            buttonNum++;
        if (FlagManager.get(FlagManager.FlagType.GLOBAL, 44))
            buttonNum++;
        if (FlagManager.get(FlagManager.FlagType.GLOBAL, 45))
            buttonNum++;
        if (FlagManager.get(FlagManager.FlagType.GLOBAL, 46))
            buttonNum++;
        if (FlagManager.get(FlagManager.FlagType.GLOBAL, 47))
            buttonNum++;
        if (FlagManager.get(FlagManager.FlagType.GLOBAL, 48))
            buttonNum++;
        if (FlagManager.get(FlagManager.FlagType.GLOBAL, 49))
            buttonNum++;
        if (FlagManager.get(FlagManager.FlagType.GLOBAL, 50))
            buttonNum++;
        // Each chapter button moves ay down by 70 in btn, so starting at 325 - 35n keeps the
        // column at the same centre whatever n is. With three flags ay starts at 220 and the
        // buttons sit at 220, 290 and 360.
        ay = 320 - buttonNum * 35 + 5;
    }

    @Override
    public void onActivate() {
        super.onActivate();

        add(keyAdapter);
        // Buttons are added in chapter order, so btn's first/last tracking makes first the
        // earliest unlocked chapter and last the latest.
        if (FlagManager.get(FlagManager.FlagType.GLOBAL, 42))
            btn("プロローグ", "chapter_00", "chapter_00", 0);
        if (FlagManager.get(FlagManager.FlagType.GLOBAL, 43))
            btn("１日目", "chapter_02", "chapter_02", 1);
        if (FlagManager.get(FlagManager.FlagType.GLOBAL, 44))
            btn("２日目", "chapter_04", "chapter_04", 2);
        if (FlagManager.get(FlagManager.FlagType.GLOBAL, 45))
            btn("３日目", "chapter_06", "chapter_06", 3);
        if (FlagManager.get(FlagManager.FlagType.GLOBAL, 46))
            btn("４日目", "chapter_08", "chapter_08", 4);
        if (FlagManager.get(FlagManager.FlagType.GLOBAL, 47))
            btn("５日目", "chapter_10", "chapter_10", 5);
        if (FlagManager.get(FlagManager.FlagType.GLOBAL, 48))
            btn("６日目", "chapter_12", "chapter_12", 6);
        if (FlagManager.get(FlagManager.FlagType.GLOBAL, 49))
            btn("７日目", "chapter_13", "chapter_13", 7);
        if (FlagManager.get(FlagManager.FlagType.GLOBAL, 50))
            btn("エピローグ", "chapter_14", "chapter_14", 8);
        if (first != null)
            keyAdapter.setFirst(first);

        // firstで上キーを押すとlastに飛ぶ
        keyAdapter.setWithButton(first, IArrowKeyListener.Direction.UPKEY, last);

        keyAdapter.setReverseOrder();

        // Back button acts on release rather than on click, and only while no start is pending, so
        // it cannot leave the screen during the fade.
        Button btn = new Button(10, 10, Resource.texture("b01_off"), 50) {
            @Override
            public void onReleased() {
                if (startCount <= 0) {
                    controller.returnScene();
                    super.onReleased();
                }
            }
        };
        add(btn);
        btn.setPressedImage(Resource.texture("b01_on"));
        buttons.add(btn);

        Sprite spr2 = new Sprite(10, 220, Resource.texture("title"), 10);
        spr2.setAlpha(0.4f);
        add(spr2);
        Sprite spr = new Sprite(0, 0, Resource.texture("title_back"), 5);
        spr.scaleValueX = 1.109375;
        spr.scaleValueY = 1.25;
        add(spr);

        // デバッグメニュー
        if (NovelGameActivity.isDebug(context)) {
            // 表情確認
            Button btn2 = new Button(0, 220, Resource.texture("sce_tit_09_off"), 30) {
                @Override
                public void onClicked() {
                    script = "debug_chapter";
                    label = "debug_chapter";
                    start();
                    super.onClicked();
                }
            };
            add(btn2);
            btn2.setPressedImage(Resource.texture("sce_tit_09_on"));
            spr = Resource.splitTextSprite(0, 220, 40, "表情確認(デバッグ)", 36, Color.WHITE, 320, 60, false);
            add(spr);

            // フラグ解放
            btn2 = new Button(0, 320, Resource.texture("sce_tit_09_off"), 30) {
                @Override
                public void onClicked() {
                    script = "debug_chapter2";
                    label = "debug_chapter2";
                    start();
                    super.onClicked();
                }
            };
            add(btn2);
            btn2.setPressedImage(Resource.texture("sce_tit_09_on"));
            spr = Resource.splitTextSprite(0, 320, 40, "フラグ解放(デバ)", 36, Color.WHITE, 320, 60, false);
            add(spr);

            // サウンド
            btn2 = new Button(0, 420, Resource.texture("sce_tit_09_off"), 30) {
                @Override
                public void onClicked() {
                    script = "debug_chapter3";
                    label = "サウンドスイッチ";
                    start();
                    super.onClicked();
                }
            };
            add(btn2);
            btn2.setPressedImage(Resource.texture("sce_tit_09_on"));
            spr = Resource.splitTextSprite(0, 420, 40, "サウンドテスト", 36, Color.WHITE, 320, 60, false);
            add(spr);

            // エクストラ一時解放
            btn2 = new Button(0, 520, Resource.texture("sce_tit_09_off"), 30) {
                @Override
                public void onClicked() {
                    SaveData.activate = true;
                    SaveData.episode01 = true;
                    SaveData.episode02 = true;
                    SaveData.episode03 = true;
                    SaveData.episode04 = true;
                    SaveData.episode05 = true;
                    NovelGameActivity.showToast("エクストラを一時解放しました");
                    SaveData.saveCommon();
                    super.onClicked();
                }
            };
            add(btn2);
            btn2.setPressedImage(Resource.texture("sce_tit_09_on"));
            spr = Resource.splitTextSprite(0, 520, 40, "ｴｸｽﾄﾗ一時解放", 36, Color.WHITE, 320, 60, false);
            add(spr);
        }
    }

    /**
     * index selects the matching off and on textures from pathOff and pathOn. keyAdapter receives
     * the previously added button, which is null for the first. After placing a button, ax swings
     * between 330 and 430: 330 becomes 430, then 430 becomes 530, which is reset to 330, so the
     * buttons zigzag down the screen.
     */
    void btn(String title, final String script, final String label, int index) {
        Button btn = new Button(ax, ay, Resource.texture(pathOff[index]), 30) {
            @Override
            public void onClicked() {
                // Ignores clicks once a start is pending so script and label cannot be replaced
                // mid-fade.
                if (startCount <= 0) {
                    StartModel.this.script = script;
                    StartModel.this.label = label;
                    start();
                    super.onClicked();
                }
            }
        };
        add(btn);
        btn.setPressedImage(Resource.texture(pathOn[index]));
        buttons.add(btn);
        keyAdapter.add(btn, last, null, null, null);
        if (first == null)
            first = btn;
        last = btn;
        ay += 70;
        ax += 100;
        if (ax > 430)
            ax = 330;
    }

    @Override
    public void internalFrame() {
        // Fires once, 120 frames after start() set 130, when script and label already hold the
        // chosen chapter.
        if (startCount == 10) {
            MainModel main = new MainModel(context, controller);
            main.jump(script, label);
            if (main != null)
                controller.changeScene(main, true);
        }
        // Alpha is (120 - startCount) / 120: at 130 it is slightly negative, at 120 it is 0, at 70
        // about 0.42 and at 10 about 0.92. Opacity rises as the count falls.
        if (startCount > 0 && black != null)
            black.setAlpha(1f * (120 - startCount) / 120);
        // Keeps decreasing below zero while idle; every guard treats any value <= 0 as idle.
        --startCount;
        super.internalFrame();
    }

    /**
     * The guard makes repeated calls harmless, including calls from the debug buttons, which are
     * not disabled.
     */
    void start() {
        if (startCount <= 0) {
            black = new Button(-88, 0, Resource.texture("black"), 100);
            black.scaleValueX = 71;
            black.scaleValueY = 40;

            add(black);
            for (Button button : buttons) {
                button.setEnabled(false);
            }
            // Setting the count last means the overlay and disabled buttons are in place before
            // internalFrame starts fading.
            startCount = 130;

            SoundResource.stopBGM();
        }
    }

    @Override
    public void onBackKey() {
        // Same guard as the back button, so the hardware back key is also ignored during the fade.
        if (startCount <= 0) {
            controller.returnScene();
            super.onBackKey();
        }
    }

    @Override
    public void onArrowKey(IArrowKeyListener.Direction dirKey) {
        // Arrow and center keys are first routed to keyAdapter, which moves between the buttons it
        // was given in btn.
        keyAdapter.onArrowKey(dirKey);
        super.onArrowKey(dirKey);
    }

    @Override
    public void onCenterKey() {
        keyAdapter.onCenterKey();
        super.onCenterKey();
    }

}
