/*
 * Holds the three-level reason tree filled by FeedbackApi: a reason owns scenes, and a scene owns
 * subtypes. Each node has an id, an input flag and a map from locale key to description text. The
 * getters return the live description maps and child lists, which the parser fills in place after
 * construction.
 */
package com.ixtafen.feedback.internal;

import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class FeedbackReason {
    private final String id;
    private final boolean input;
    private final Map<String, String> descriptions = new ArrayMap<>();
    private final List<Scene> scenes = new ArrayList<>();

    FeedbackReason(String id, boolean input) {
        this.id = id;
        this.input = input;
    }

    Map<String, String> getDescriptions() {
        return descriptions;
    }

    List<Scene> getScenes() {
        return scenes;
    }

    String getId() {
        return id;
    }

    /**
     * A reason with input true is never a leaf, even when it has no scenes.
     */
    public boolean isLeaf() {
        return scenes.isEmpty() && !input;
    }

    public boolean isInput() {
        return input;
    }

    /**
     * True only for one fixed reason id; Scene.isSpecialId compares against a different fixed id.
     */
    public boolean isSpecialId() {
        return "xd45kd8jfn661jqa".equals(id);
    }

    @Override
    public String toString() {
        // The input flag is left out of the text.
        return "FeedbackReason{" +
               "id=" + id +
               ", descriptions=" + descriptions +
               ", scenes=" + scenes +
               '}';
    }

    /**
     * Middle level of the tree; the parser has already set its input flag to true for the id
     * "others".
     */
    static final class Scene {
        private final String id;
        private final boolean input;
        private final Map<String, String> descriptions = new ArrayMap<>();
        private final List<Subtype> subtypes = new ArrayList<>();

        Scene(String id, boolean input) {
            this.id = id;
            this.input = input;
        }

        Map<String, String> getDescriptions() {
            return descriptions;
        }

        List<Subtype> getSubtypes() {
            return subtypes;
        }

        public String getId() {
            return id;
        }

        public boolean isInput() {
            return input;
        }

        public boolean isSpecialId() {
            return "i75prmjxx42t7mya".equals(id);
        }

        @Override
        public String toString() {
            return "Scene{" +
                   "id=" + id +
                   ", descriptions=" + descriptions +
                   ", subtypes=" + subtypes +
                   '}';
        }
    }

    /**
     * Bottom level of the tree; it has no children.
     */
    static final class Subtype {
        private final String id;
        private final boolean input;
        private final Map<String, String> descriptions = new ArrayMap<>();

        Subtype(String id, boolean input) {
            this.id = id;
            this.input = input;
        }

        Map<String, String> getDescriptions() {
            return descriptions;
        }

        public boolean isInput() {
            return input;
        }

        String getId() {
            return id;
        }

        @Override
        public String toString() {
            return "Subtype{" +
                   "id=" + id +
                   ", descriptions=" + descriptions +
                   '}';
        }
    }
}
