/* Native library iSmartAndroid2: placeholder until the packet library lands. */
#include <jni.h>
