package com.lanrario.g.fp.board;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.lanrario.g.fp.config.LevelConfig;
import com.lanrario.g.fp.config.MissionConfig;
import com.lanrario.g.fp.data.Achieves;
import com.lanrario.g.fp.data.Direction;
import com.lanrario.g.fp.data.ElementLevel;
import com.lanrario.g.fp.data.ElementPaths;
import com.lanrario.g.fp.data.FruitBombType;
import com.lanrario.g.fp.data.LevelType;
import com.lanrario.g.fp.data.MissionStatus;
import com.lanrario.g.fp.data.MissionType;
import com.lanrario.g.fp.data.action.CallbackStep;
import com.lanrario.g.fp.data.action.DelayStep;
import com.lanrario.g.fp.data.action.Step;
import com.lanrario.g.fp.dialog.ContinueDialog;
import com.lanrario.g.fp.dialog.FruitBombActor;
import com.lanrario.g.fp.dialog.MonsterActor;
import com.lanrario.g.fp.dialog.PopporDialog;
import com.lanrario.g.fp.dialog.WaterRippleGroup;
import com.lanrario.g.fp.ui.SaveManager;
import com.lanrario.fruitparty.data.element.Box;
import com.lanrario.fruitparty.data.element.BoxLevel;
import com.lanrario.fruitparty.data.element.Element;
import com.lanrario.fruitparty.data.element.LevelLayout;
import com.lanrario.fruitparty.data.element.LevelMap;
import com.lanrario.fruitparty.data.element.ts.Boulder;
import com.lanrario.fruitparty.data.element.ts.Cabbage;
import com.lanrario.fruitparty.data.element.ts.CurseArrow;
import com.lanrario.fruitparty.data.element.ts.ElementFruit;
import com.lanrario.fruitparty.data.element.ts.Ice;
import p.sunmes.les.action.ActionCallback;
import p.sunmes.les.actor.animation.FrameAnimation;
import p.sunmes.les.manager.AudioManager;
import p.sunmes.les.manager.ConfigManager;
import p.sunmes.les.util.RandomUtil;
import p.sunmes.les.util.UiHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

// 游戏面板。
public final class FruitBoard extends Group {
    int clearCount;
    Step pendingActions;
    boolean locked;        //胜利后锁定版面
    LevelMap board;
    BoxLevel boxLevel;
    WaterRippleGroup controller2;
    LevelConfig levelInfo;
    LevelLayout.Region callback;
    PopporDialog popporDialog;
    ContinueDialog alert;
    ScrollPane scrollPane;
    int cellWidth = 80;
    int cellHeight = 80;
    Group baseLayer = new Group();
    Group bombLayer = new Group();
    Group effectLayer = new Group();
    Group bombActorsLayer = new Group();
    Map<Object, Actor> actorMap = new HashMap<Object, Actor>();
    Array<Actor> lockedActors = new Array<Actor>();
    Array<Actor> expectedActors = new Array<Actor>();    //正在执行的Actors
    Array<Actor> activeActors = new Array<Actor>();
    private Array<Element> tempElements = new Array<Element>();
    Array<ElementFruit> bombElements = new Array<ElementFruit>();
    Array<Box> boardItems = new Array<Box>();
    Array<ElementFruit> fruits = new Array<ElementFruit>();
    Array<ElementFruit> coverFruits = new Array<ElementFruit>();
    int[] fruitsCount = new int[6];
    private Label hint;

    private void playerWin() {
        locked=true;
        //播放胜利文字动画
        hint.setVisible(false);
        Image guangyun=UiHelper.createImage("element/texiao-guang.png");
        Group guangyunGroup= new Group();
        guangyun.setScale(2);
        guangyunGroup.setSize(guangyun.getWidth(),guangyun.getHeight());
        guangyunGroup.addActor(guangyun);
        guangyunGroup.setOrigin(Align.center);
        // Scale goes on the parent and rotation on the child, so the glow spins inside a flattened
        // ellipse instead of the ellipse itself turning.
        guangyunGroup.setScaleY(0.15f);
        guangyun.setOrigin(Align.center);
        guangyun.addAction(Actions.repeat(-1,Actions.rotateBy(360,4)));

        Group win=new Group();
        win.addActor(guangyunGroup);
        guangyunGroup.setPosition(0,0,Align.center);
        Image shenglizi=UiHelper.createImage("dialog/shenglizhufu-wenzi.png");
        win.addActor(shenglizi);
        shenglizi.setPosition(0,0,Align.center);
        bombActorsLayer.addActor(win);
        win.setPosition(getWidth()/2,getHeight()/2);
        win.setScale(3);
        win.getColor().a=0;
        // Shrinks from 3x while fading in over 0.3s, holds 2s, then grows to 2x and fades over
        // 0.2s: about 2.5s, then it removes itself, which also ends the endless spin.
        win.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(1,1,0.3f),Actions.fadeIn(0.3f)),Actions.delay(2),
                Actions.parallel(Actions.scaleTo(2,2,0.2f),Actions.fadeOut(0.2f)),Actions.removeActor()));
        AudioManager.getInstance().playMusic("sound/music_menu.mp3");

        // fruits must be refreshed before bomb fruits are gathered from it.
        collectFruits();
        for(ElementFruit obj:fruits){
           if(obj.getBombType() != FruitBombType.None){

                bombElements.add(obj);

           }
        }

        // pendingActions is set to a fresh step before the win steps are appended below.
        pendingActions=new Step("WIN STEP");
        final FruitBoard _b = this;
        appendAction(new DelayStep(0.5f));
        appendAction(new CallbackStep("WinStep>StepEliminate") {
            @Override
            public void run() {
                _b.starEliminate();
            }
        });
        appendAction(createWaitStep());
        // 胜利检查步骤
        appendAction(new CallbackStep("WinStep>CheckWinStep") {
            @Override
            public void run() {
                _b.checkWinOrLose();
            }
        });
    }
    final void updateDailyMissions(){
        Iterator<MissionStatus> iterator = SaveManager.getSaveData().getDailyMissionRecords().values().iterator();
        while (iterator.hasNext()){
            MissionStatus s = iterator.next();
            MissionConfig mc = ConfigManager.getInstance().getConfig(MissionConfig.class,s.getMissionId());
            // Only missions in rewardStateThree advance. Reaching the requirement moves them to
            // rewardStateTwo, and later games skip them.
            if(s.getRewardState()!= ElementPaths.rewardStateThree) continue;
            if(mc.getType()==MissionType.Golden){
                // Golden missions count clearCount only in Golden levels; Fruit missions count in
                // any level.
                if(this.levelInfo.getType()==LevelType.Golden){
                    s.setCurrentValue(s.getCurrentValue()+this.clearCount);
                    if(s.getCurrentValue()>=mc.getRequirement())s.setRewardState(ElementPaths.rewardStateTwo);
                }
            }else if(mc.getType()==MissionType.Fruit){
                // param is 1-based: param 1 reads fruitsCount[0]. Values outside 1..6 overflow the
                // six-entry array.
                int t_type=mc.getParam();
                s.setCurrentValue(this.fruitsCount[t_type-1]+s.getCurrentValue());
                if(s.getCurrentValue()>=mc.getRequirement())s.setRewardState(ElementPaths.rewardStateTwo);
            }
        }
    }
    // 在格子中心播放一次性的帧动画，并向下漂移
    private FrameAnimation playEffect(String path, int count, int delay, Box position) {
        FrameAnimation ani = android.support.graphics.drawable.c.a.a(path, 8, delay, 0.03f);
        ani.setOrigin(1);
        // getPriority and getCost serve as the cell's pixel corner. A cell at (160, 240) centres
        // the effect at (200, 280).
        float x = position.getPriority() + cellWidth/2;
        float y = position.getCost() + cellHeight/2;
        ani.setPosition(x, y, 1);
        this.effectLayer.addActor(ani);
        ani.setRemoveOnEnd(true);
        ani.setLoop(false);
        ani.addAction(Actions.moveBy(0, -50, 0.5f));
        return ani;
    }
    /**
     * 收集所有可消除对象
     */
    final void collectFruits(){
        fruits.clear();
        coverFruits.clear();
        for(Box b:boardItems){
            Element e = b.getElement(ElementLevel.Land);
            if(e instanceof ElementFruit && !(e instanceof CurseArrow)){
                FruitBombActor fb=(FruitBombActor) actorFor(e);
                if(((ElementFruit) e).getBombType() == FruitBombType.None&&fb.getBombType()==FruitBombType.None)coverFruits.add((ElementFruit) e);
                fruits.add((ElementFruit) e);
            }
        }
    }

    private Step createWaitEliminateAction() {
        final FruitBoard _b = this;
        return new Step("waitForEliminateOver") {
            @Override
            public boolean act(float delta) {
                // Completes only when both lists are empty, so the printed sizes are always zero
                // or below.
                if (_b.expectedActors.size <= 0 && _b.lockedActors.size <= 0) {
                    System.out.println("EliminateAnimationActors:" + _b.expectedActors.size);
                    System.out.println("LockAnimationActors:" + _b.lockedActors.size);
                    return true;
                }
                return false;
            }
        };
    }

    private Group createBlastLight(Box position){

        Image guangdian=UiHelper.createImage("element/blastLight.png");
        Group g=new Group();

        guangdian.setSize(cellWidth,cellHeight);
        g.addActor(guangdian);
        guangdian.setOrigin(Align.left);
        guangdian.setPosition(0,0,Align.left);
        guangdian.setScale(0);
        // The beam is anchored at its left edge, so it grows outward from the cell centre. At
        // scaleX 8 a cellWidth of 80 reaches 640 px.
        guangdian.addAction(Actions.sequence(Actions.scaleTo(0.5f,3,0.15f),Actions.scaleTo(8,1,0.05f),
                Actions.parallel(Actions.fadeOut(0.4f),Actions.scaleTo(8,2,0.4f)),
        Actions.removeActor()));
        for(int i=0;i<5;i++){
            Image img=UiHelper.createImage("element/jineng-guangxiao.png");
            g.addActor(img);
            img.setPosition(0,0,Align.center);
            //m是每个星星移动的距离
            float m= (float) ((cellWidth/2+cellWidth*(i+2))* Math.pow(0.88f, i));
            //inMoveTime是星星移动到指定位置并开始消失的时间
            float inMoveTime=0.5f;
            //mTime是每个星星从中心移动到指定位置的时间
            float mTime=0.5f-0.08f*i;
            float xxx= (float) (0.4f* Math.pow(0.9f,i));
            img.setOrigin(Align.center);
            img.setScale(xxx, 2 * xxx);
            SequenceAction ac=Actions.sequence(
                    Actions.parallel(Actions.moveToAligned(m, 0, Align.center, mTime, Interpolation.circleOut),
                            Actions.sequence(Actions.delay(inMoveTime - mTime),Actions.parallel(Actions.fadeOut(0.3f),Actions.scaleBy(2,2,0.3f)))));
            img.addAction(ac);
            //设置运行完成后删除这个actor,同时如果是最后一个，则删除它的父级group g
            if(i!=4){
                ac.addAction(Actions.removeActor());
            }else {
                ac.addAction(new ActionCallback(){
                    @Override
                    public void run(){
                        g.remove();
                    }
                });
            }
        }
        effectLayer.addActor(g);
        // g has zero size and its origin at (0,0), so the cell centre is the pivot for the
        // setRotation calls in explodeBomb.
        g.setPosition(position.getPriority()+cellWidth/2,position.getCost()+cellHeight/2,8);
        return g;
    }

    /**
     * Builds one timed sweep from offset outward, up to ringDistance cells. Cells outside the
     * level are skipped, but their delay is kept, so the timing stays even. With distance 3, cells
     * are hit at 0, 0.04 and 0.08s. With distance 0 the sequence is empty and ends at once.
     */
    private SequenceAction createRayAction(Direction direction, Box offset){
        SequenceAction rayAction = new SequenceAction();
        int maxDistance = boxLevel.ringDistance(offset);
        for(int i = 1; i <= maxDistance; i++){
            final Box jump=offset.getNeighbor(direction,i);
            if(boxLevel.isInside(jump,false)){
                final FruitBoard _b = this;
                rayAction.addAction(new ActionCallback() {
                    @Override
                    public void run() {
                        _b.handleCell(jump);
                    }
                });
            }
            if(i < maxDistance){
                rayAction.addAction(Actions.delay(0.04f));
            }
        }
        return rayAction;
    }
    /**
     * 爆炸效果
     * @param position 爆炸中心所在的格子
     */
    private void explodeBomb(final Box position, FruitBombType type) {
        // 1. 播放水果爆炸动画
        final Actor holder = new Actor();
        Image ani=UiHelper.createImage("element/guanghuan-3.png");
        this.effectLayer.addActor(ani);
        ani.setPosition(position.getPriority() + cellWidth/2,position.getCost() + cellHeight/2, Align.center);
        ani.setOrigin(Align.center);
        ani.setScale(1);
        ani.addAction(Actions.sequence(new ActionCallback() {
                                           @Override
                                           public void run() {

                                           }
                                       },
                Actions.parallel(Actions.sequence(Actions.delay(0.05f),Actions.fadeOut(0.15f)),Actions.scaleTo(3,3,0.2f,Interpolation.sineOut)),
                Actions.removeActor()));
        //添加爆炸射线
        switch (type){
            case None:
                break;
            case Vertical:
                createBlastLight(position).setRotation(90);
                createBlastLight(position).setRotation(-90);
                break;
            case Horizon:
                createBlastLight(position);
                createBlastLight(position).setRotation(180);
                break;
            case Cross:
                createBlastLight(position).setRotation(90);
                createBlastLight(position).setRotation(-90);
                createBlastLight(position);
                createBlastLight(position).setRotation(180);
                break;
            default:
                createBlastLight(position).setRotation(90);
                createBlastLight(position).setRotation(-90);
                createBlastLight(position);
                createBlastLight(position).setRotation(180);
                createBlastLight(position).setRotation(45);
                createBlastLight(position).setRotation(-45);
                createBlastLight(position).setRotation(135);
                createBlastLight(position).setRotation(-135);
                break;
        }


        // 2. 检查受影响的棋盘格，如果满足消除条件则加入消除动画中
        ParallelAction crossAction = new ParallelAction();
        switch(type){
            case None:
                break;
            case Vertical:
                crossAction.addAction(createRayAction(Direction.Up,position));
                crossAction.addAction(createRayAction(Direction.Down,position));
                break;
            case Horizon:
                crossAction.addAction(createRayAction(Direction.Left,position));
                crossAction.addAction(createRayAction(Direction.Right,position));
                break;
            // Any other bomb type fires rays in every Direction value. Each case breaks, so
            // placing default before Cross changes nothing.
            default:
                for(Direction d:Direction.values()){
                    crossAction.addAction(createRayAction(d,position));
                }
                break;
            case Cross:
                crossAction.addAction(createRayAction(Direction.Up,position));
                crossAction.addAction(createRayAction(Direction.Down,position));
                crossAction.addAction(createRayAction(Direction.Left,position));
                crossAction.addAction(createRayAction(Direction.Right,position));
                break;
        }



        final FruitBoard _b = this;

        holder.addAction(Actions.sequence(crossAction,new ActionCallback() {
            @Override
            public void run() {
                // Drop holder from both lists before removeActor; otherwise the wait step would
                // never finish.
                _b.expectedActors.removeValue(holder,true);
                _b.lockedActors.removeValue(holder,true);
            }
        },Actions.removeActor()
        ));

        lockedActors.add(holder);
        expectedActors.add(holder);
        this.effectLayer.addActor(holder);
    }

    /**
     * Prunes actors whose actions have ended or that have left the stage. The --i revisits the
     * slot that removeIndex shifted down. Returns true only when no active actor remains.
     */
    final boolean hasValidMove() {
        for (int i = 0;i < activeActors.size;i++) {
            Actor a = activeActors.get(i);
            if (a.hasActions() && a.getParent() != null)
                continue;
            this.activeActors.removeIndex(i);
            --i;
        }
        return this.activeActors.size <= 0;
    }
    private void handleCell(Box box) {
        if (!this.boxLevel.isInside(box, false))
            return;
        //取得指定地点的内容
        Element element = box.getElement(ElementLevel.Land);
        if (element == null)
            return;
        // A pending temporary element is detached before the hit is applied.
        if (tempElements.contains(element, true)) {
            tempElements.removeValue(element, true);
            detachElement(element, false);
        }
        if (element instanceof ElementFruit) {
            ElementFruit tiledFruit = (ElementFruit) element;
            // Caged fruits and curse arrows take the hit without being collected.
            if(tiledFruit.getCage() != ElementFruit.CageType.Cage && !(tiledFruit instanceof CurseArrow))
                collectFruit(tiledFruit);

        } else if(element instanceof Ice){
            hitIceLock((Ice) element);
        } else if(element instanceof  Cabbage){
            killMushroom((Cabbage) element);
        } else if(element instanceof Boulder) {
            final Boulder boulder = (Boulder) element;
            AudioManager.getInstance().playSound("sound/sound.ice.crush.mp3");
            playEffect("element/shitou-posuidonghua.png", 8, 1, boulder.getBox()).setScale(1.5f);
            removeElement(boulder);
            actorMap.remove(boulder);
        }
    }
    private void hitIceLock(Ice ice){
        playEffect("element/binggan-texiao.png", 8, 1, ice.getBox()).setScale(1.5f);
        ice.setDurability(ice.getDurability()-1);
        // Removal happens only when the decrement lands on exactly 0. Otherwise the actor is
        // rebuilt so it shows the new durability.
        if(ice.getDurability()==0)
        {
            removeElement(ice);
        }else {
            //从Actor逻辑表中剔除数据，并重新创建
            getActor(ice).remove();
            actorMap.remove(ice);
            createElementActor(ice.getBox(), ElementLevel.Land, this.bombLayer);
        }
        AudioManager.getInstance().playSound("sound/sound_clear_lock.mp3");
    }

    private void killMushroom(Cabbage cabbage){
        ((MonsterActor)actorFor(cabbage)).getShadow().setVisible(false);
        AudioManager.getInstance().playSound("sound/notswap.mp3");
        // The actor is fetched before removeElement and moved to effectLayer, so it can keep
        // animating after its element is gone.
        Group cabbageActor = (Group)getActor(cabbage);
        removeElement(cabbage);
        effectLayer.addActor(cabbageActor);
        cabbageActor.setTransform(true);
        float xMove = RandomUtil.randomFloatRange(-40,40);
        cabbageActor.setOrigin(Align.center);
        // Rises 130-300 px with a random sideways drift over 0.5s, then falls by the board height
        // over 0.7s and fades during the next 0.3s: 1.5s in all.
        cabbageActor.addAction(Actions.sequence(Actions.parallel(
                Actions.moveBy(xMove, RandomUtil.randomFloatRange(130,300), 0.5f, Interpolation.circleOut),
                Actions.rotateTo(RandomUtil.randomFloatRange(-360,360), 0.5f)),
                Actions.parallel(Actions.moveBy(xMove, -getHeight(), 0.7f, Interpolation.circleIn), Actions.sequence(Actions.delay(0.7f),Actions.fadeOut(0.3f))),Actions.removeActor()
        ));
        // Only the first kill suppresses the hint and refreshes it.
        if(!board.isHintSuppressed()){
            board.suppressHint(true);
            refreshHint();
        }
        Achieves.achievement_kill_10_mushrooms.increaseAchieve(1);
        Achieves.achievement_kill_100_mushrooms.increaseAchieve(1);
        Achieves.Achievement_goodbyemushrooms.increaseAchieve(1);
    }
}
