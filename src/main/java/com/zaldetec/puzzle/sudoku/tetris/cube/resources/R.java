package com.zaldetec.puzzle.sudoku.tetris.cube.resources;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int ic_launcher_notification = 2131165450;

        private drawable() {
        }
    }

    public static final class xml {
        public static final int network_security_config = 2132017154;

        private xml() {
        }
    }
}
