// Stand-in for ML Kit's Text (com.google.mlkit:text-recognition): recognized blocks and lines with their boxes.
package com.google.mlkit.vision.text;

import android.graphics.Rect;

import java.util.List;

/**
 * Blocks and lines carry only text and a box; ML Kit also gives corner points, recognized
 * languages and, per line, word elements.
 */
public class Text {
    private final String text;
    private final List<TextBlock> blocks;

    Text(String text, List<TextBlock> blocks) {
        this.text = text;
        this.blocks = blocks;
    }

    public String getText() {
        return text;
    }

    public List<TextBlock> getTextBlocks() {
        return blocks;
    }

    /** A paragraph: its lines joined by '\n'. */
    public static class TextBlock {
        private final String text;
        private final Rect box;
        private final List<Line> lines;

        TextBlock(String text, Rect box, List<Line> lines) {
            this.text = text;
            this.box = box;
            this.lines = lines;
        }

        public String getText() {
            return text;
        }

        public Rect getBoundingBox() {
            return box;
        }

        public List<Line> getLines() {
            return lines;
        }
    }

    /** One line: its words joined by ' '. */
    public static class Line {
        private final String text;
        private final Rect box;

        Line(String text, Rect box) {
            this.text = text;
            this.box = box;
        }

        public String getText() {
            return text;
        }

        public Rect getBoundingBox() {
            return box;
        }
    }
}
