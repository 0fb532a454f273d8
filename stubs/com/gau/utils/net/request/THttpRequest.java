// Stand-in for the GO network library's com.gau.utils.net.request.THttpRequest (an outside library
// no registry serves): the request handle the A/B SDK passes to its error callbacks. The A/B
// stand-in never fails a request, so it never makes one; only the type is needed.
package com.gau.utils.net.request;

public abstract class THttpRequest {
}
