/*
 * Checks how ResponseParser.parse reads a raw reply to get --serialno: the echoed command line,
 * then a $Ok or $Error line, then the SUNA> prompt.
 */
package com.lorremex.isus.sunacom.response;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorremex.isus.sunacom.command.GenericConfigCommand;
import com.lorremex.shared.response.Response;
import com.lorremex.shared.util.SharedCoreException;

import org.junit.jupiter.api.Test;

class ResponseParserTest {

    private static final GenericConfigCommand GET_SERIAL = new GenericConfigCommand(GenericConfigCommand.GetType.serialno);

    @Test
    void okReplyGivesItsValue() throws Exception {
        // "$Ok 1234" gives the value 1234 and no error, so checkForError below returns without
        // throwing.
        Response response = ResponseParser.parse("get --serialno\r\n$Ok 1234\r\nSUNA>", GET_SERIAL);

        assertFalse(response.isError());
        assertEquals("1234", response.getValue());
        response.checkForError();
    }

    @Test
    void errorReplyGivesItsCode() {
        // "$Error: 2600" gives error code 2600, and checkForError throws.
        Response response = ResponseParser.parse("get --serialno\r\n$Error: 2600\r\nSUNA>", GET_SERIAL);

        assertTrue(response.isError());
        assertEquals(2600, response.getErrorCode());
        assertThrows(SharedCoreException.class, response::checkForError);
    }

    @Test
    void replyWithNeitherIsAnUnknownError() {
        // A reply with neither a $Ok nor a $Error line still counts as an error, with
        // UNKNOWN_ERROR_CODE.
        Response response = ResponseParser.parse("get --serialno\r\nSUNA>", GET_SERIAL);

        assertTrue(response.isError());
        assertEquals(Response.UNKNOWN_ERROR_CODE, response.getErrorCode());
        assertThrows(SharedCoreException.class, response::checkForError);
    }
}
