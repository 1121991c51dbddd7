package com.galnolio.antoine.phonehistory.data_access;

import static org.junit.Assert.assertEquals;

import com.galnolio.antoine.phonehistory.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    @Test
    public void readTablesListTheStoredRowsOneALine() {
        assertEquals("", new Service(Phone.context()).readApplicationTable());
        assertEquals("", new Service(Phone.context()).readDocumentsTable());

        Service service = new Service(Phone.context(), false);
        service.saveApplication("com.example.mail", "Mail", 4);
        service.saveApplication("com.example.maps", "Maps", 0);
        service.saveDocument("/storage/notes.txt", "notes.txt", 120, 1, 1000);
        service.close();

        assertEquals("[id=1, package=com.example.mail, label=Mail, flags=4]\n[id=2, package=com.example.maps, label=Maps, flags=0]\n",
                new Service(Phone.context()).readApplicationTable());
        assertEquals("[id=1, package=/storage/notes.txt, label=notes.txt, flags=1, size=120]\n",
                new Service(Phone.context()).readDocumentsTable());
    }
}
