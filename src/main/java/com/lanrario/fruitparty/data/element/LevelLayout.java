/*
 * Holds a layout's named regions in a libGDX Array that an instance initializer creates, so every
 * LevelLayout starts with an empty, non-null list.
 */
package com.lanrario.fruitparty.data.element;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.lanrario.g.fp.data.FruitBombType;

public final class LevelLayout {

    /**
     * Regions of this layout.
     */
    private Array<Region> regions;

    {
        regions = new Array<>();
    }

    // ==== APIs ====

    public final Array<Region> getRegions() {
        return regions;
    }

    /**
     * Region and BombPlacement are inner, non-static classes, so creating one needs an enclosing
     * LevelLayout, as in layout.new Region().
     */
    public final class Region {
        public String name;
        public Array<Box> boxes = new Array<>();

        public int filled = 0;
        public Array<Box> cages = new Array<>();
        public int total = 0;
        public boolean required = false;
        public Vector2 center = new Vector2();
        public Array<BombPlacement> bombs = new Array<>();
    }

    public final class BombPlacement {
        public Box box;
        public FruitBombType bombType;
    }

}
