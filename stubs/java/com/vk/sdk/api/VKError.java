// Stand-in for the VK SDK's error; the stand-in SDK never reports one.
package com.vk.sdk.api;

public class VKError {
}
