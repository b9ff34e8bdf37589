/*
 * Holds the int success flag, which Gson fills from a reply's success field.
 */
package net.ixnovex.lol.lolcounter.gson;

public class JsonResponse {
    private int success;

    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }
}
