/* Stand-in for the Kuaishou Turbo attribution SDK (com.kwai.monitor.log): game server types. */
package com.kwai.monitor.log;

public enum ServerType {
    DedicatedServer
}
