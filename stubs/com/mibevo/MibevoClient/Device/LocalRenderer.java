// Stands in for the missing video SDK: the local renderer type the native device classes take.
// No renderer is rebuilt; nothing creates one.
package com.mibevo.MibevoClient.Device;

public class LocalRenderer {
}
