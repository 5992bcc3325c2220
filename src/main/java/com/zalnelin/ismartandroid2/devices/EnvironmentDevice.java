/*
 * Adds nothing to DeviceBase; it uses the base address setup, commands and polling unchanged.
 */
package com.zalnelin.ismartandroid2.devices;

import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.model.DeviceModel;

public class EnvironmentDevice extends DeviceBase {

    public EnvironmentDevice(iSmartApplication myapp, byte seqH, DeviceModel map) {
        super(myapp, seqH, map);

    }


}
