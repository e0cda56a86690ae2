// Stand-in for the app's backend (not the real server): small real files for the media URLs in the data
// (a solid-colour PNG for any picture, a two-page PDF, an APK-sized zip, a few bytes of audio/video, HTML pages).
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Media {

    /** A reply for a file-like path, or null if the last segment has no media extension. */
    static Server.Reply file(Server.Req r) {
        String name = r.name().toLowerCase(Locale.ROOT);
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
        switch (ext) {
            case "png": case "jpg": case "jpeg": case "gif": case "bmp": case "webp":
                // Every image extension, including jpg, gif and webp, gets a generated 48x48 PNG
                // sent as image/png, where a real host returns the stored picture in its own
                // format.
                return new Server.Reply(200, "image/png", png(r.path.hashCode()));
            case "pdf":
                return new Server.Reply(200, "application/pdf", pdf(r.name()));
            case "apk":
                return new Server.Reply(200, "application/vnd.android.package-archive", apk());
            case "mp4": case "m3u8": case "flv":
                // Video and audio paths, including an .m3u8 playlist, get a fixed run of computed
                // bytes rather than the media file a real host would return at that address.
                return new Server.Reply(200, "video/mp4", noise(4096));
            case "mp3": case "m4a": case "aac":
                return new Server.Reply(200, "audio/mpeg", noise(2048));
            case "html": case "htm": case "shtml":
                return Server.Reply.html(page(r.host + r.path));
            default:
                return null;
        }
    }

    static String page(String title) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3><p>示例页面（替身服务器）</p></body></html>";
    }

    /** A 48x48 solid PNG; the colour comes from the seed so different pictures look different. */
    static byte[] png(int seed) {
        int w = 48, h = 48;
        int rgb = 0x406080 ^ (seed & 0x7f7f7f);
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        byte[] z = new byte[raw.length + 64];
        int zn = d.deflate(z);
        d.end();
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(b);
            o.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream ih = new DataOutputStream(ihdr);
            ih.writeInt(w);
            ih.writeInt(h);
            ih.write(new byte[]{8, 2, 0, 0, 0});
            chunk(o, "IHDR", ihdr.toByteArray(), ihdr.size());
            chunk(o, "IDAT", z, zn);
            chunk(o, "IEND", new byte[0], 0);
            return b.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream o, String type, byte[] data, int n) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        o.writeInt(n);
        o.write(t);
        o.write(data, 0, n);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data, 0, n);
        o.writeInt((int) crc.getValue());
    }

    /** A valid two-page PDF (Helvetica text), cross-reference offsets computed. */
    static byte[] pdf(String title) {
        String safe = title.replaceAll("[^A-Za-z0-9 ._-]", "_");
        String[] objs = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 200] /Contents 5 0 R /Resources << /Font << /F1 7 0 R >> >> >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 200] /Contents 6 0 R /Resources << /Font << /F1 7 0 R >> >> >>",
                stream("BT /F1 14 Tf 20 150 Td (" + safe + " page 1) Tj ET"),
                stream("BT /F1 14 Tf 20 150 Td (" + safe + " page 2) Tj ET"),
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder b = new StringBuilder("%PDF-1.4\n");
        int[] at = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            at[i] = b.length();
            b.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = b.length();
        b.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int a : at) b.append(String.format("%010d 00000 n \n", a));
        b.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return b.toString().getBytes(StandardCharsets.US_ASCII);
    }

    private static String stream(String s) {
        return "<< /Length " + s.length() + " >>\nstream\n" + s + "\nendstream";
    }

    /** A zip with a placeholder manifest: enough for a download with Content-Length, not an installable app. */
    static byte[] apk() {
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(b)) {
                z.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                z.write("stand-in update package".getBytes(StandardCharsets.US_ASCII));
                z.closeEntry();
                z.putNextEntry(new ZipEntry("classes.dex"));
                z.write(noise(2048));
                z.closeEntry();
            }
            return b.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] noise(int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) (i * 31 + 7);
        return b;
    }
}
