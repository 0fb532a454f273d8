// Stand-in for the commerce SDK's obfuscated com.evrotia.commerce.c.b (an outside SDK no registry
// serves; the name is the one PullAreaController calls). Its role is not known from the code that
// calls it: a() is a static hook the news pull area calls once when inflated, and this stand-in
// has nothing to set up for it.
package com.evrotia.commerce.c;

public class b {

    public static void a() {
    }
}
