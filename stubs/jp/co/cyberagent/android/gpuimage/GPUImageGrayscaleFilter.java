// Stand-in for GPUImage's filter of that name (a GPU renderer, not served): it renders nothing.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGrayscaleFilter extends GPUImageFilter {
}
