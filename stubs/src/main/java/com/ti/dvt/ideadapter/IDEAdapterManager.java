package com.ti.dvt.ideadapter;

import com.ti.dvt.util.install.Install;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Stand-in for the host's IDE adapter manager. The current IDE reads its board from the install
 * tree's board.txt: one CPU a line, fields separated by '|' (see IDECPU); '#' starts a comment.
 * It is read again when the install directory changes.
 */
public class IDEAdapterManager {
    private static IDE s_currentIDE;
    private static String s_baseDirectory;

    public static synchronized IDE getCurrentIDE() {
        if (s_currentIDE == null || !Install.getBaseDirectory().equals(s_baseDirectory)) {
            s_baseDirectory = Install.getBaseDirectory();
            ArrayList<IDECPU> cpus = new ArrayList<IDECPU>();
            File board = new File(Install.getBaseDirectory() + "board.txt");
            try {
                for (String line : board.exists() ? Files.readAllLines(board.toPath()) : new ArrayList<String>()) {
                    if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                        cpus.add(new IDECPU(line.trim().split("\\|", -1)));
                    }
                }
            } catch (IOException e) {
                System.out.println("ERROR: cannot read " + board + ": " + e.getMessage());
            }
            s_currentIDE = new IDE(cpus);
        }
        return s_currentIDE;
    }
}
