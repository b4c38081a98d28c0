/*
 * Runs a menu bar of six scene buttons that slides in and out, toggled by menuButton and moved
 * frame by frame in internalFrame through the HIDE, OPENING, SHOW and CLOSING states. onInitialize
 * builds the buttons, a translucent backdrop and a large invisible button that closes the menu
 * when tapped, and links the buttons for arrow-key moves through a KeyAdapter. The six buttons are
 * enabled only once the menu is fully shown. titleLock is set while the return-to-title dialog is
 * open and stops the menu from opening or closing until that dialog is removed. The owning
 * MainModel is held weakly and its menuClosed is called each time the menu ends up hidden.
 */
package syronor.dmlc.model;

import android.content.Context;

import java.lang.ref.WeakReference;

import syronor.dmlc.Button;
import syronor.dmlc.IArrowKeyListener;
import syronor.dmlc.KeyAdapter;
import syronor.dmlc.ModelBase;
import syronor.dmlc.NovelGameActivity;
import syronor.dmlc.Resource;
import syronor.dmlc.Sprite;
import syronor.dmlc.ViewController;
import syronor.dmlc.object.SaveData;

public class MenuUI extends ModelBase {
    private WeakReference<MainModel> main;
    enum Opening {
        HIDE,
        OPENING,
        CLOSING,
        SHOW,
    }
    private Opening status;
    /**
     * Frames left in the current slide; the value 9 gives steps at counts 9 down to 2, so eight
     * 20-unit moves (160 in all), and the state change happens on the frame that brings the count
     * to 1.
     */
    private int move;

    private Button rule;
    private Button help;
    private Button save;
    private Button load;
    private Button option;
    private Button title;
    /**
     * True from the moment the title button opens its dialog until that dialog is removed; close
     * and menuButton leave the state alone while it is set, and it also stops a second dialog from
     * opening.
     */
    private boolean titleLock;
    private KeyAdapter keyAdapter;

    public MenuUI(Context context, ViewController controller, MainModel main) {
        super(context, controller);
        this.status = Opening.HIDE;
        this.main = new WeakReference<>(main);
    }

    @Override
    public void onInitialize() {
        keyAdapter = new KeyAdapter();
        add(keyAdapter);

        move = 0;
        titleLock = false;
        rule = new Button(20, 0, Resource.texture("b04_off"), 30) {
            @Override
            public void onReleased() {
                // The progress indicator is raised first and the TipsModel scene change is then
                // queued as a controller task, not run directly inside this release handler.
                NovelGameActivity.getActivity().showProgress("ロード中です");

                controller.addTask(controller.new SimpleTask(0) {
                    @Override
                    public void run(Object self) {
                        controller.changeScene(new TipsModel(context, controller));
                    }
                });

                super.onReleased();
            }
        };
        add(rule);
        {
            rule.setPressedImage(Resource.texture("b04_on"));
            rule.breakable = true;
        }
        
        help = new Button(180, 0, Resource.texture("b05_off"), 30) {
            @Override
            public void onReleased() {
                controller.changeScene(new HelpModel(context, controller, true));
                
                super.onReleased();
            }
        };
        add(help);
        {
            help.setPressedImage(Resource.texture("b05_on"));
            help.breakable = true;
        }

        save = new Button(340, 0, Resource.texture("b06_off"), 30) {
            @Override
            public void onReleased() {
                controller.changeScene(new SaveLoadModel(context, controller, true, main.get()));
                
                super.onReleased();
            }
        };
        add(save);
        {
            save.setPressedImage(Resource.texture("b06_on"));
            save.breakable = true;
        }

        load = new Button(500, 0, Resource.texture("b07_off"), 30) {
            @Override
            public void onReleased() {
                controller.changeScene(new SaveLoadModel(context, controller, false, main.get()));
                
                super.onReleased();
            }
        };
        add(load);
        {
            load.setPressedImage(Resource.texture("b07_on"));
            load.breakable = true;
        }

        option = new Button(660, 0, Resource.texture("b08_off"), 30) {
            @Override
            public void onReleased() {
                controller.changeScene(new OptionModel(context, controller, false));
                
                super.onReleased();
            }
        };
        add(option);
        {
            option.setPressedImage(Resource.texture("b08_on"));
            option.breakable = true;
        }
        
        title = new Button(820, 0, Resource.texture("b09_off"), 30) {
            @Override
            public void onReleased() {
                if (!titleLock) {
                    titleLock = true;
                    title();
                }
                
                super.onReleased();
            }
        };
        add(title);
        {
            title.setPressedImage(Resource.texture("b09_on"));
            title.breakable = true;
        }

        // The last two arguments chain the six buttons into a ring in both directions, so moving
        // past title wraps to rule and moving back from rule reaches title.
        keyAdapter.add(rule, null, null, title, help);
        keyAdapter.add(help, null, null, rule, save);
        keyAdapter.add(save, null, null, help, load);
        keyAdapter.add(load, null, null, save, option);
        keyAdapter.add(option, null, null, load, title);
        keyAdapter.add(title, null, null, option, rule);
        
        if (rule != null) {
            keyAdapter.setFirst(rule);
        } else if (help != null) {
            keyAdapter.setFirst(help);
            
            keyAdapter.setWithButton(help, IArrowKeyListener.Direction.LEFTKEY, title);
            keyAdapter.setWithButton(title, IArrowKeyListener.Direction.RIGHTKEY, help);
        }

        // Translucent black backdrop behind the buttons, scaled 71 by 10 with its hit area scaled
        // the same.
        Button btn = new Button(-88, -20, Resource.texture("black"), 20);
        {
            btn.scaleValueX = 71;
            btn.scaleValueY = 10;
            btn.hitScaleValueX = btn.scaleValueX;
            btn.hitScaleValueY = btn.scaleValueY;
            btn.setAlpha(0.6f);
            btn.breakable = false;
        }
        add(btn);

        // Invisible 960 by 2000 button from y -640 that catches taps around the bar and starts
        // closing the menu.
        btn = new Button(0, -640, null, 100) {
            @Override
            public void onReleased() {
                close();
                
                super.onReleased();
            }
        };
        btn.width = 960;
        btn.height = 2000;
        add(btn);
        btn.breakable = false;

        // Buttons start disabled and become usable only when internalFrame reaches SHOW.
        setEnable(false);
        super.onInitialize();
    }

    private void close() {
        if (status == Opening.SHOW && !titleLock) {
            status = Opening.CLOSING;
            move = 9;
        }
    }

    /**
     * Returns the state the toggle started from: HIDE when opening begins, SHOW when closing
     * begins, null when called mid-slide, or the current state unchanged while titleLock is set.
     */
    public Opening menuButton() {
        Opening result = null;
        if (!titleLock) {
            if (status == Opening.HIDE) {
                status = Opening.OPENING;
                move = 9;
                result = Opening.HIDE;
            } else if (status == Opening.SHOW) {
                status = Opening.CLOSING;
                move = 9;
                result = Opening.SHOW;
            }
            // Clears the key selection on every unlocked call, including the mid-slide ones that
            // change nothing else.
            keyAdapter.select(null);
        } else {
            result = status;
        }

        return result;
    }

    @Override
    public void internalFrame() {
        // The slide direction flips with the button layout setting: for example, with
        // buttonArrange off, opening from 660 subtracts 20 eight times and stops at 500.
        int arrange = SaveData.buttonArrange ? -1 : 1;
        if (move > 0) {
            if (status == Opening.OPENING) {
                modelY -= 20 * arrange;
            } else if (status == Opening.CLOSING) {
                modelY += 20 * arrange;
            }
            --move;
        }

        // After the last step, OPENING becomes SHOW and enables the buttons; CLOSING becomes HIDE,
        // disables them and notifies MainModel.
        if (move == 1) {
            if (status == Opening.OPENING) {
                status = Opening.SHOW;
                breakable = true;
                setEnable(true);
            } else if (status == Opening.CLOSING) {
                status = Opening.HIDE;
                breakable = false;
                main.get().menuClosed();
                setEnable(false);
            }
            --move;
        }
        super.internalFrame();
    }

    private void title() {
        DialogModel dia = new DialogModel(context, controller, "タイトルに戻りますか？") {

            @Override
            public void onYes() {
                super.onYes();
                
                // Before the queued switch to TitleModel, this skips the running message, clears
                // operating and removes every sprite in MainModel's dialogList.
                main.get().message.skip();
                main.get().operating = false;
                for (Sprite spr: main.get().dialogList) {
                    spr.remove();
                }
                
                controller.addTask(controller.new SimpleTask(0) {
                    @Override
                    public void run(Object self) {
                        controller.changeScene(new TitleModel(context, controller));
                        
                    }
                });
            }

            @Override
            public void remove() {
                // Overriding remove clears the lock whether the dialog ends with yes or in any
                // other way that removes it.
                titleLock = false;
                super.remove();
            }

        };
        main.get().addLeafModel(dia);
        // Snaps the menu shut at once instead of animating, because the dialog now takes over
        // input; its buttons are disabled as after a slide shut.
        restoreInitialPoint();
        setEnable(false);
    }
    
    /**
     * Stops any slide and places the bar at its hidden position, -140 when buttonArrange is set
     * and 660 otherwise, matching the 160-unit slide in internalFrame.
     */
    public void restoreInitialPoint() {
        move = 0;

        if (SaveData.buttonArrange) {
            modelY = -140;
        } else {
            modelY = 660;
        }
        
        status = Opening.HIDE;
        breakable = false;
        main.get().menuClosed();
    }
    
    /**
     * Rebuilds the whole menu: every child is removed, the bar is hidden, then onInitialize
     * creates fresh buttons and key links and onActivate runs again.
     */
    public void addRuleButton() {
        for (Sprite spr : getChildren()) {
            remove(spr);
        }
        
        restoreInitialPoint();
        onInitialize();
        onActivate();
    }

    /**
     * Called from onInitialize only after all six buttons exist.
     */
    void setEnable(boolean e) {
        rule.setEnabled(e);
        help.setEnabled(e);
        save.setEnabled(e);
        load.setEnabled(e);
        option.setEnabled(e);
        title.setEnabled(e);
    }

    @Override
    public void onArrowKey(IArrowKeyListener.Direction direction) {
        // Arrow keys move the selection only while the menu is fully shown; the base handler runs
        // in every state.
        if (status == Opening.SHOW) {
            keyAdapter.onArrowKey(direction);
        }

        super.onArrowKey(direction);
    }

    @Override
    public void onCenterKey() {
        if (status == Opening.SHOW
                && keyAdapter.getSelect() != null) {
            // The slide shut starts first, then the selected button is pressed through the key
            // adapter, so scene buttons fire while the menu is already closing.
            close();
            keyAdapter.onCenterKey();
        }

        super.onCenterKey();
    }
}
