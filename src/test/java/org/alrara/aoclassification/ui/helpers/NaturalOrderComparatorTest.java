/*
 * Checks that both comparators order codes by the numbers inside them rather than character by
 * character. Qualification codes sort by their letter, then by the number after it. Modifier codes
 * sort by their leading number first, then by the rest. The models are built in memory with only
 * intlId set, so no database or Robolectric runner is involved.
 */
package org.alrara.aoclassification.ui.helpers;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.alrara.aoclassification.model.Qualification;
import org.alrara.aoclassification.model.UniversalModifier;
import org.junit.Test;

public class NaturalOrderComparatorTest {

    @Test
    public void qualificationsSortByNumberValue() {
        List<Qualification> list = new ArrayList<>();
        for (String id : new String[]{"d10", "d9", "e1", "d11", "d1"}) {
            Qualification qualification = new Qualification();
            qualification.setIntlId(id);
            list.add(qualification);
        }
        list.sort(new QualificationNaturalOrderComparator());
        List<String> ids = new ArrayList<>();
        list.forEach(q -> ids.add(q.getIntlId()));
        // Plain string order would put "d10" before "d9", since '1' sorts before '9'; "e1" comes
        // last because its letter is later.
        assertEquals(List.of("d1", "d9", "d10", "d11", "e1"), ids);
    }

    @Test
    public void universalModifiersSortByNumberValue() {
        List<UniversalModifier> list = new ArrayList<>();
        for (String id : new String[]{"3.d10", "3.d9", "10.a", "3.d11", "2.d12"}) {
            UniversalModifier modifier = new UniversalModifier();
            modifier.setIntlId(id);
            list.add(modifier);
        }
        list.sort(new UniversalModifiersNaturalOrderComparator());
        List<String> ids = new ArrayList<>();
        list.forEach(m -> ids.add(m.getIntlId()));
        // "10.a" ends last because 10 is greater than 3, though as text it would come first;
        // "2.d12" leads because its leading 2 decides before its d12 is looked at.
        assertEquals(List.of("2.d12", "3.d9", "3.d10", "3.d11", "10.a"), ids);
    }
}
