#include "[!SYSTEM_INTERFACE_NAME].h"
#include "PDOConfig.h"

[!PDO_CONFIG_DECLARATION]

enum
{
	[!NUM_DOMAIN_ENTRIES_DEF]
};

static ec_master_t *master = NULL;
[!DOMAIN_DECLARE_BLOCK]

[!FUNC_DOMAIN_REGISTER_BLOCK]

[!SYSTEM_INTERFACE_NAME]::[!SYSTEM_INTERFACE_NAME]()
{
}

int [!SYSTEM_INTERFACE_NAME]::init()
{
	master = ecrt_request_master(0);
	if (!master) return -1;

	[!CREATE_DOMAIN_BLOCK]

	[!SETTING_SLAVE_INFO_BLOCK]

	[!CONFIG_SLAVE_BLOCK]

	[!SLAVE_REG_ENTRY_BLOCK]

	[!CONFIG_DC_BLOCK]

	[!DOMAIN_INIT_BLOCK]

	if (ecrt_master_activate(master)) return -1;

	[!DOMAIN_GET_PTR_BLOCK]
	return 0;
}

void [!SYSTEM_INTERFACE_NAME]::readBuffer()
{
	ecrt_master_receive(master);
	[!ECAT_AXES_READ_DATA_BLOCK]
}

void [!SYSTEM_INTERFACE_NAME]::readBuffer(int entry, void *data)
{
	switch (entry)
	{
	[!ECAT_READ_BUFF_ADDITION_BLOCK]
	}
}

void [!SYSTEM_INTERFACE_NAME]::readSDO(int entry, void *data)
{
	switch (entry)
	{
	[!ECAT_READ_SDO_BLOCK]
	}
}

void [!SYSTEM_INTERFACE_NAME]::writeBuffer()
{
	[!ECAT_AXES_WRITE_DATA_BLOCK]
	[!DC_MASTER_SYNC]
	ecrt_master_send(master);
}

void [!SYSTEM_INTERFACE_NAME]::writeBuffer(int entry, void *data)
{
	switch (entry)
	{
	[!ECAT_WRITE_BUFF_ADDITION_BLOCK]
	}
}

void [!SYSTEM_INTERFACE_NAME]::writeSDO(int entry, void *data)
{
	switch (entry)
	{
	[!ECAT_WRITE_SDO_BLOCK]
	}
}

bool [!SYSTEM_INTERFACE_NAME]::isConnected()
{
	[!ECAT_AXES_CHECK_CONNECTION_BLOCK]
	return true;
}
