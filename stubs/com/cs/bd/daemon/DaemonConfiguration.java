// Stand-in for the process-keeping daemon SDK's com.cs.bd.daemon.DaemonConfiguration (an outside SDK
// no registry serves): the two processes that would keep each other alive.
package com.cs.bd.daemon;

public class DaemonConfiguration {

    /** One process of the pair: its name and the service and receiver that run in it. */
    public static class ProcessConfig {
        final String processName;
        final String serviceName;
        final String receiverName;

        public ProcessConfig(String processName, String serviceName, String receiverName) {
            this.processName = processName;
            this.serviceName = serviceName;
            this.receiverName = receiverName;
        }
    }

    final ProcessConfig persistentConfig;
    final ProcessConfig daemonAssistantConfig;
    boolean enabled;

    public DaemonConfiguration(ProcessConfig persistentConfig, ProcessConfig daemonAssistantConfig) {
        this.persistentConfig = persistentConfig;
        this.daemonAssistantConfig = daemonAssistantConfig;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
