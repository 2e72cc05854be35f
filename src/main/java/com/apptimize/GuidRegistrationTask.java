/*
 * Hands GUID registration work to TaskRunner.executeNamed under GuidRegistrar's tag and a fixed
 * message. The work is a GuidTask built around this object, which carries the registrar, API
 * client and GUID.
 */
package com.apptimize;

class GuidRegistrationTask extends BaseTask
{
    final GuidRegistrar guidRegistrar;
    final ApiClient apiClient;
    final String guid;

    private static final String message;

    // decodes the obfuscated message text
    static
    {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        while (index < length)
        {
            int key;
            switch (index % 5)
            {
                case 0:
                    key = 98;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 66;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 45;
                    break;
            }
            // Keys cycle with period five, so the character at index 6 uses the same key as index
            // 1.
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        message = new String(chars).intern();
    }

    GuidRegistrationTask(GuidRegistrar guidRegistrar, ApiClient apiClient, String guid)
    {
        this.guidRegistrar = guidRegistrar;
        this.apiClient = apiClient;
        this.guid = guid;
    }

    @Override
    public void run()
    {
        // Passing this lets GuidTask reach all three fields through one reference.
        TaskRunner.executeNamed(GuidRegistrar.TAG, new GuidTask(this), message);
    }
}
