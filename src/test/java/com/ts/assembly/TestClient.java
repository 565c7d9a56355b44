/*
 * Runs the client's own main entry against a temporary game directory filled with test files,
 * feeding chat lines through standard input. Everything printed lands in one shared buffer that
 * take empties, so boot, chat and render each return only the output since the last call. gameDir
 * must come first, since writing and booting resolve against dir.
 */
package com.ts.assembly;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.IntBinaryOperator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;

/**
 * 测试用游戏目录：写入文件，经替身客户端自身的入口启动，读取其输出。
 */
public final class TestClient {
    public static Path dir;
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();

    // 新建游戏目录，参数为 (相对路径, 内容) 成对
    public static Path gameDir(String... files) throws IOException {
        dir = Files.createTempDirectory("tsassembly");
        // Arguments pair up as path then content; an odd count throws
        // ArrayIndexOutOfBoundsException at the last path.
        for (int i = 0; i < files.length; i += 2) write(files[i], files[i + 1]);
        return dir;
    }

    public static void write(String path, String content) throws IOException {
        Path file = dir.resolve(path);
        Files.createDirectories(file.getParent());
        Files.writeString(file, content);
    }

    // 写入 PNG，像素为 ABGR
    public static void png(String path, int w, int h, IntBinaryOperator pixel) throws IOException {
        Path file = dir.resolve(path);
        Files.createDirectories(file.getParent());
        try (NativeImage img = new NativeImage(w, h, false)) {
            // Pixels are ABGR, so 0xFF0000FF is opaque red.
            for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setPixelRGBA(x, y, pixel.applyAsInt(x, y));
            img.writeToFile(file.toFile());
        }
    }

    // 启动客户端并在聊天中输入各行，返回其打印内容
    public static String boot(String... chat) throws Exception {
        PrintStream old = System.out;
        // Lines are joined with newlines and set as standard input before main starts; with no
        // lines the input is empty.
        System.setIn(new ByteArrayInputStream(String.join("\n", chat).getBytes(StandardCharsets.UTF_8)));
        System.setOut(new PrintStream(OUT, true, StandardCharsets.UTF_8));
        try {
            Main.main(new String[]{"--gameDir", dir.toString()});
        } finally {
            // Restored even if main throws, so later prints go back to the previous stream.
            System.setOut(old);
        }
        return take();
    }

    // 启动后在聊天中输入一行，返回新打印的内容
    public static String chat(String line) {
        Main.chat(Minecraft.getInstance(), line);
        return take();
    }

    // 重新渲染，返回位于 pos（"x y z"）的方块的四边形行
    public static List<String> render(String pos) {
        Minecraft mc = Minecraft.getInstance();
        mc.levelRenderer.allChanged();
        mc.levelRenderer.compileSections(new PrintStream(OUT, true, StandardCharsets.UTF_8));
        // The trailing space keeps pos "0 0 0" from matching a line for "0 0 05".
        return take().lines().filter(l -> l.startsWith(pos + " ")).toList();
    }

    private static String take() {
        String s = OUT.toString(StandardCharsets.UTF_8);
        OUT.reset();
        return s;
    }
}
