/*
 * Two entry points for dispatching an event-delivery task together with its descriptor.
 */
package com.apptimize;

interface EventDispatcher {
    void dispatch(ActionDescriptor descriptor, BaseTask eventDelivery);

    void dispatchWithFallback(ActionDescriptor descriptor, BaseTask eventDelivery);
}
