// Stand-in for the IriTech IDDK camera handle (vendor SDK not available here).
package com.iritech.iddk.android;

public class HIRICAMM {
}
