// Stand-in sites (see README): the one small catalogue that every stand-in site renders in its own shape.
package stubs;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class Catalogue {
    public static final class Item {
        public final int id;
        public final String kind; // video, audio, text, app
        public final String title;
        public final int year;
        public final String genre;
        public final String country;
        public final String description;
        /** file names served under each site's file path; a series has several */
        public final String[] files;

        Item(int id, String kind, String title, int year, String genre, String country, String description, String... files) {
            this.id = id;
            this.kind = kind;
            this.title = title;
            this.year = year;
            this.genre = genre;
            this.country = country;
            this.description = description;
            this.files = files;
        }

        /** a latin slug for URLs: id, kind and id again, e.g. "101-video-101" */
        public String slug() {
            return id + "-" + kind + "-" + id;
        }

        public String thumb() {
            return "img/" + id + ".jpg";
        }
    }

    /** bytes of every served file; small so that downloads finish fast */
    public static final int FILE_SIZE = 48 * 1024;

    private static final List<Item> ITEMS = List.of(
        new Item(101, "video", "Северный ветер", 2014, "Драма", "Россия", "Фильм о семье на севере.", "Severnyi.veter.avi"),
        new Item(102, "video", "Ночной город", 2013, "Триллер", "США", "Погоня в ночном городе.", "Nochnoi.gorod.mp4"),
        new Item(103, "video", "Морской патруль", 2014, "Боевик", "Украина", "Сериал о береговой охране.", "Morskoi.patrul.s01e01.mp4", "Morskoi.patrul.s01e02.mp4"),
        new Item(104, "video", "Весёлые друзья", 2012, "Мультфильм", "Франция", "Мультфильм для всей семьи.", "Veselye.druzya.mp4"),
        new Item(105, "video", "Тайны океана", 2013, "Документальный", "Великобритания", "Документальный фильм об океане.", "Tainy.okeana.mkv"),
        new Item(106, "video", "Последний рубеж", 2014, "Фантастика", "США", "Фантастика о последней битве.", "Poslednii.rubezh.avi"),
        new Item(201, "audio", "Летние песни", 2014, "Поп", "Россия", "Сборник летних песен.", "01.Leto.mp3", "02.More.mp3"),
        new Item(202, "audio", "Джаз вечером", 2012, "Джаз", "США", "Вечерний джаз.", "01.Vecher.mp3", "02.Noch.mp3"),
        new Item(301, "text", "Старый дом", 2010, "Роман", "Россия", "Роман о старом доме.", "Staryi.dom.fb2"),
        new Item(302, "text", "Звёздный путь", 2011, "Фантастика", "Россия", "Повесть о звёздах.", "Zvezdnyi.put.txt"),
        new Item(401, "app", "Файловый менеджер", 2014, "Утилиты", "Россия", "Менеджер файлов.", "FileManager.apk"),
        new Item(402, "app", "Шахматы", 2013, "Игры", "Россия", "Игра в шахматы.", "Chess.apk"));

    private Catalogue() {
    }

    public static List<Item> items() {
        return ITEMS;
    }

    public static List<Item> byKind(String kind) {
        List<Item> out = new ArrayList<>();
        for (Item i : ITEMS) if (i.kind.equals(kind)) out.add(i);
        return out;
    }

    public static Item byId(int id) {
        for (Item i : ITEMS) if (i.id == id) return i;
        return null;
    }

    /** the first number found in s that is an item id, or null: lets sites read ids out of any URL shape */
    public static Item find(String s) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\d+").matcher(s);
        while (m.find()) {
            if (m.group().length() > 6) continue;
            Item i = byId(Integer.parseInt(m.group()));
            if (i != null) return i;
        }
        return null;
    }

    /** items whose title contains the query, ignoring case */
    public static List<Item> search(List<Item> from, String query) {
        List<Item> out = new ArrayList<>();
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        if (q.isEmpty()) return out;
        for (Item i : from) if (i.title.toLowerCase(Locale.ROOT).contains(q)) out.add(i);
        return out;
    }

    /** page n (1-based) of perPage items; empty past the end */
    public static List<Item> page(List<Item> from, int n, int perPage) {
        int start = (n - 1) * perPage;
        if (n < 1 || start >= from.size()) return new ArrayList<>();
        return from.subList(start, Math.min(from.size(), start + perPage));
    }

    /** the content of a served file: a small solid-colour JPEG for a .jpg (thumbs), else its name repeated, cut to size */
    public static byte[] fileBytes(String name, int size) {
        if (name.endsWith(".jpg")) {
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(90, 120, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setColor(new java.awt.Color(0x404040 | (name.hashCode() & 0xbfbfbf)));
            g.fillRect(0, 0, 90, 120);
            g.dispose();
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            try {
                javax.imageio.ImageIO.write(img, "jpg", out);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            return out.toByteArray();
        }
        byte[] seed = (name + "\n").getBytes(java.nio.charset.StandardCharsets.UTF_8);
        byte[] out = new byte[size];
        for (int i = 0; i < size; i++) out[i] = seed[i % seed.length];
        return out;
    }
}
