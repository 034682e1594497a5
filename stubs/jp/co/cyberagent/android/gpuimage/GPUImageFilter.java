// Stand-in for GPUImage's filter base (a GPU renderer, not served): it renders nothing.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
}
