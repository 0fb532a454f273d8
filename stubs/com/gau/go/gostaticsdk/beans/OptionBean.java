// Stand-in for the statistics SDK's com.gau.go.gostaticsdk.beans.OptionBean (an outside SDK no
// registry serves): one upload option (an option id and its value).
package com.gau.go.gostaticsdk.beans;

public class OptionBean {

    private final int option;
    private final Object value;

    public OptionBean(int option, Object value) {
        this.option = option;
        this.value = value;
    }

    @Override
    public String toString() {
        return option + "=" + value;
    }
}
