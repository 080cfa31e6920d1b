// Stands in for the missing video SDK: certificate authority info the NetworkService is built with.
package com.mibevo.MibevoClient.NetworkService;

public class NetworkServiceCAInfo {
}
