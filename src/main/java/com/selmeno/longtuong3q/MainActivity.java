/*
 * Game entry activity that uses the OBB patch flow with a landscape design orientation.
 */
package com.selmeno.longtuong3q;

import com.selmeno.FileObbActivity;
import com.mitalio.engine.EngineRenderer;

public class MainActivity extends FileObbActivity {
    @Override
    protected byte getDesignOrientation() {
        return EngineRenderer.DESIGN_ORIENTATION_H;
    }
}
