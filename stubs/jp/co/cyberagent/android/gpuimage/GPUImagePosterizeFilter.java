// Stand-in for GPUImage's posterize filter (a GPU renderer, not served): it keeps the level and renders nothing.
package jp.co.cyberagent.android.gpuimage;

public class GPUImagePosterizeFilter extends GPUImageFilter {
    private int levels;

    public void setColorLevels(int colorLevels) {
        levels = colorLevels;
    }
}
