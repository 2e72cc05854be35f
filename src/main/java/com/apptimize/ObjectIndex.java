/*
 * Visitor that indexes enabled variants, and the properties beneath them, into collections its
 * creator supplies and keeps using. handleEvent records each variant when the top of the
 * EnabledCondition is true. visitNode indexes a property under the variant on top of the
 * EventStack. Property names are mapped both to the property and to its variant id, and a log
 * entry is written when a name is already in use. setEventStack and setEnabledCondition must be
 * called before the walk begins.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

class ObjectIndex extends Visitor {
  /**
   * Looked up by variant id to find an existing entry to combine with. It is never written here.
   */
  private final Map<Long, EventIndexEntry> eventsById;
  /**
   * Receives the entry created or combined for each indexed variant id.
   */
  private final Map<Long, EventIndexEntry> indexedEvents;
  /**
   * Ids of every variant indexed during the walk.
   */
  private final Set<Long> eventIds;
  /**
   * Property description mapped to the last FlaggedValue indexed under it.
   */
  private final Map<String, FlaggedValue> nameToProperty;
  /**
   * Property description mapped to the id of the variant that held the property.
   */
  private final Map<String, Long> nameToEventId;
  /**
   * Items unwrapped from ItemWrapper properties, in the order they are visited.
   */
  private final List<ChangeSegment> pendingItems;
  private final ApptimizeContext context;

  private EventStack eventStack;
  private EnabledCondition enabledCondition;
  private static final String[] messages;

  static {
    String[] decoded = new String[6];
    String[] target = decoded;
    int slot = 0;
    String encoded = "";
    int step = -1;
    decode: while (true) {
      int current = step;
      char[] chars = encoded.toCharArray();
      int limit = chars.length;
      int index = 0;
      int state;
      if (limit == 1) {
        state = 0;
      } else {
        state = 1;
      }
      while (true) {
        if (state == 0) {
          char[] buffer = chars;
          int position = index;
          while (true) {
            char ch = buffer[position];
            int mask;
            switch (index % 5) {
              case 0:
                mask = 33;
                break;
              case 1:
                mask = 56;
                break;
              case 2:
                mask = 77;
                break;
              case 3:
                mask = 127;
                break;
              default:
                mask = 70;
                break;
            }
            buffer[position] = (char) (ch ^ mask);
            index++;
            if (limit != 0) {
              break;
            }
            buffer = chars;
            position = limit;
          }
          state = 1;
          continue;
        }
        if (limit <= index) {
          String text = new String(chars).intern();
          switch (current) {
            case 0:
              target[slot] = text;
              target = decoded;
              slot = 2;
              encoded = "";
              step = 1;
              continue decode;
            case 1:
              target[slot] = text;
              target = decoded;
              slot = 3;
              encoded = "";
              step = 2;
              continue decode;
            case 2:
              target[slot] = text;
              target = decoded;
              slot = 4;
              encoded = "";
              step = 3;
              continue decode;
            case 3:
              target[slot] = text;
              target = decoded;
              slot = 5;
              encoded = "";
              step = 4;
              continue decode;
            case 4:
              target[slot] = text;
              messages = decoded;
              break decode;
            default:
              target[slot] = text;
              target = decoded;
              slot = 1;
              encoded = "";
              step = 0;
              continue decode;
          }
        }
        state = 0;
      }
    }
  }

  public ObjectIndex(Map<Long, EventIndexEntry> eventsById,
                     Map<Long, EventIndexEntry> indexedEvents,
                     Set<Long> eventIds, Map<String, FlaggedValue> nameToProperty,
                     Map<String, Long> nameToEventId,
                     List<ChangeSegment> pendingItems,
                     ApptimizeContext context) {
    this.eventsById = eventsById;
    this.indexedEvents = indexedEvents;
    this.eventIds = eventIds;
    this.nameToProperty = nameToProperty;
    this.nameToEventId = nameToEventId;
    this.pendingItems = pendingItems;
    this.context = context;
  }

  /**
   * Results go to indexedEvents, not eventsById, so a second variant with the same id is still
   * combined with the original entry and not with an earlier result.
   */
  private void indexEvent(ABVariant variant) {
    final EventIndexEntry existing = eventsById.get(variant.getVariantId());
    EventIndexEntry entry = null;
    if (existing != null) {
      // an entry for this id already exists, combine it with the variant
      entry = EventIndexEntry.combine(variant, existing);
      if (DebugFlags.active) {
        entry = EventIndexEntry.create(variant);
      }
    } else {
      entry = EventIndexEntry.create(variant);
    }
    indexedEvents.put(variant.getVariantId(), entry);
    eventIds.add(variant.getVariantId());
  }

  @Override
  public boolean handleEvent(ABVariant variant) {
    // Variants in a disabled subtree are not indexed, but the walk continues because the method
    // returns true.
    if (enabledCondition.peek()) {
      indexEvent(variant);
    }
    return true;
  }

  // Logs a name already taken by a property or an event, then indexes the property under it.
  private void indexProperty(ABVariant variant, ConfigItem property) {
    final boolean disableVerbose = DebugFlags.active;
    // Only a FlaggedValue is indexed by name; its describe() result is the key in both maps.
    if (property instanceof FlaggedValue) {
      FlaggedValue flagged = (FlaggedValue)property;
      String description = flagged.describe();
      conflicts: {
        // When the name is already used by a property, a DescribedEntry warns with messages[0] and
        // any other type warns with messages[2]. Then PROPERTY_NAME_CONFLICT is dispatched, and
        // the event-id check is skipped.
        if (nameToProperty.containsKey(description)) {
          propertyConflict: {
            if (flagged instanceof DescribedEntry) {
              Logger.warn(ExperimentManager.logTag, messages[0] + ConfigItem.describeKey(description));
              if (!disableVerbose) {
                break propertyConflict;
              }
            }
            Logger.warn(ExperimentManager.logTag, messages[2] + ConfigItem.describeKey(description));
          }
          context.getEvents().dispatch(EventType.PROPERTY_NAME_CONFLICT, null);
          if (!disableVerbose) {
            break conflicts;
          }
        }
        // When the name maps only to an event id, the info message depends on the type: a
        // DescribedEntry logs messages[3] and messages[4] around the key, and any other type logs
        // messages[5] and messages[1].
        if (nameToEventId.containsKey(description)) {
          if (flagged instanceof DescribedEntry) {
            Logger.info(ExperimentManager.logTag, messages[3] + ConfigItem.describeKey(description) + messages[4]);
            if (!disableVerbose) {
              break conflicts;
            }
          }
          Logger.info(ExperimentManager.logTag, messages[5] + ConfigItem.describeKey(description) + messages[1]);
        }
      }
      // Both puts replace earlier entries, so the property visited last and its variant win the
      // name.
      nameToProperty.put(description, flagged);
      nameToEventId.put(description, variant.getVariantId());
      // Returns here so that a FlaggedValue is never also queued as an ItemWrapper.
      if (!disableVerbose) {
        return;
      }
    }
    if (property instanceof ItemWrapper) {
      pendingItems.add(((ItemWrapper)property).getItem());
    }
  }

  @Override
  public boolean visitNode(ConfigItem property) {
    ABVariant variant = eventStack.peek();
    // The null check keeps out properties with no enclosing variant, because null is the bottom of
    // the EventStack.
    if (variant != null && enabledCondition.peek()) {
      indexProperty(variant, property);
    }
    // The return value always comes from the base Visitor, whether or not the property was
    // indexed.
    return super.visitNode(property);
  }

  static EventStack setEventStack(ObjectIndex index, EventStack stack) {
    index.eventStack = stack;
    return stack;
  }

  static EnabledCondition setEnabledCondition(ObjectIndex index, EnabledCondition condition) {
    index.enabledCondition = condition;
    return condition;
  }
}
