/*
 * Class with no fields or methods beyond the default constructor.
 */
package com.apptimize;

class AppNode {
}
