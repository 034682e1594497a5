// Stand-in for GPUImage's tone-curve filter (a GPU renderer, not served): it reads the Photoshop .acv
// curve file as the real one does, and renders nothing.
package jp.co.cyberagent.android.gpuimage;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GPUImageToneCurveFilter extends GPUImageFilter {
    private int[][] curves;

    public void setFromCurveFileInputStream(InputStream input) {
        try (DataInputStream in = new DataInputStream(input)) {
            in.readShort();
            curves = new int[in.readShort()][];
            for (int c = 0; c < curves.length; c++) {
                curves[c] = new int[in.readShort() * 2];
                for (int p = 0; p < curves[c].length; p++)
                    curves[c][p] = in.readShort();
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("not a tone curve file", e);
        }
    }
}
